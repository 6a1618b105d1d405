/*
 * Exercises the device Wi-Fi setup reached from the dashboard's quick actions: scanning, picking a
 * network, checking the password and sending SSID and password to the controller stub. Private
 * extensions on AlertDialog search the views under a dialog's decor view, and latest() idles the
 * main looper first so dialogs shown by posted work are found. Identity checks with !== tell
 * whether a click replaced the current dialog with a new one.
 */
package com.bririra.app

import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.switchmaterial.SwitchMaterial
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class DeviceWifiTest {
    @get:Rule
    val env = StubEnvironment()

    /**
     * Idles the looper before fetching, so a dialog posted by the last action is the one returned.
     */
    private fun latest(): AlertDialog {
        shadowOf(Looper.getMainLooper()).idle()
        return ShadowDialog.getLatestDialog() as AlertDialog
    }
    private fun AlertDialog.views() = allViews(window!!.decorView)
    private fun AlertDialog.edits() = views().filterIsInstance<EditText>()
    /**
     * Matches by prefix and takes the first match, throwing NoSuchElementException when nothing
     * matches.
     */
    private fun AlertDialog.withText(text: String) = views().filterIsInstance<TextView>().first { it.text.startsWith(text) }
    private fun AlertDialog.confirm() = getButton(AlertDialog.BUTTON_POSITIVE).performClick()

    private fun openSetupDialog(): Pair<MainActivity, AlertDialog> {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The Wi-Fi setup action is found among the quick actions by its label, not by position.
        viewsOf<TextView>(activity.binding.cloudActionsContainer)
            .first { it.text == activity.getString(R.string.dashboard_action_wifi_setup) }.performClick()
        return activity to latest()
    }

    @Test
    fun scanPickAndSubmitReachesTheController() {
        // The stub reports a single WPA2 network named Attic, so the picker lists exactly that
        // entry.
        env.controller.wifiNetworks = listOf(JSONObject().put("ssid", "Attic").put("rssi", -49).put("security", "WPA2"))
        val (activity, setup) = openSetupDialog()
        setup.withText(activity.getString(R.string.device_wifi_picker_title)).performClick()
        // The scan runs after the click, so the test waits until a picker dialog has replaced the
        // setup dialog.
        waitUntil { latest() !== setup }
        val picker = latest()
        picker.withText("Attic").performClick()
        val passwordDialog = latest()
        // Choosing a network closes the picker and opens a password dialog filled in with that
        // network's SSID and security type.
        assertTrue(passwordDialog !== picker && !picker.isShowing)
        assertEquals("WPA2", passwordDialog.views().filterIsInstance<com.google.android.material.textfield.MaterialAutoCompleteTextView>().single().text.toString())
        // Destructuring takes the first two TextInputEditTexts: SSID, then password.
        val (ssidEdit, passwordEdit) = passwordDialog.edits().filterIsInstance<com.google.android.material.textfield.TextInputEditText>()
        assertEquals("Attic", ssidEdit.text.toString())

        // Five characters is below the eight-character minimum of a WPA passphrase, so the dialog
        // stays open with an error.
        passwordEdit.setText("short")
        passwordDialog.confirm()
        assertTrue(passwordDialog.isShowing)
        assertEquals(activity.getString(R.string.device_wifi_password_invalid), passwordEdit.error?.toString())

        passwordEdit.setText("attic-pass-1")
        passwordDialog.confirm()
        // Success shows a new dialog, and the stub holds both the SSID and the password.
        waitUntil { env.controller.wifiPassword == "attic-pass-1" && latest() !== passwordDialog }
        assertEquals("Attic", env.controller.wifiSsid)
        assertNotNull(latest().withText(activity.getString(R.string.device_wifi_success_title)))
    }

    @Test
    fun setupDialogRefusesEmptySsidAndSendsATypedOpenNetwork() {
        val (activity, setup) = openSetupDialog()
        // The setup dialog's first two text boxes are SSID and password.
        val (ssidEdit, passwordEdit) = setup.edits()
        // Confirming with an empty SSID keeps the dialog open and flags the SSID box.
        setup.confirm()
        assertTrue(setup.isShowing)
        assertEquals(activity.getString(R.string.device_wifi_ssid_required), ssidEdit.error?.toString())

        // A typed password WPA cannot take is refused even for a hand-typed network.
        ssidEdit.setText("Cafe")
        // Four characters is also below the WPA minimum, so this confirm is refused as well.
        passwordEdit.setText("1234")
        setup.confirm()
        assertTrue(setup.isShowing)

        // Flipping the dialog's only switch clears the password, and the hand-typed network is
        // then sent with an empty password.
        setup.views().filterIsInstance<SwitchMaterial>().single().performClick()
        assertEquals("", passwordEdit.text.toString())
        setup.confirm()
        assertTrue(!setup.isShowing)
        waitUntil { env.controller.wifiSsid == "Cafe" }
        assertEquals("", env.controller.wifiPassword)
    }
}
