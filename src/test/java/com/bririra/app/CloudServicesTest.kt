/*
 * Checks the manage-services button against the stub cloud. Signed in, the dialog lists six
 * service checkboxes; unticking two sends them to the cloud, and the hint under the dashboard
 * switches from full to basic mode and names only the services still on. Signed out, the same
 * button opens the sign-in dialog instead and no request reaches the services endpoint.
 */
package com.bririra.app

import android.widget.CheckBox
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class CloudServicesTest {
    @get:Rule
    val env = StubEnvironment()

    @Test
    fun untickedServicesReachTheCloudAndComeBackOnRefresh() {
        env.signIn()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val hint = activity.binding.cloudServiceViewHint
        val full = activity.getString(R.string.cloud_service_settings_mode_full)
        // Waiting for full mode in the hint means the first refresh has loaded the services before
        // the dialog is opened.
        waitUntil { hint.text.toString().contains(full) }

        activity.binding.cloudManageServicesButton.performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Keyed by label so each service is found by its localized name; a duplicate label would
        // collapse two boxes into one entry and fail the count of six.
        val boxes = viewsOf<CheckBox>(dialog.window!!.decorView).associateBy { it.text.toString() }
        assertEquals(6, boxes.size)
        assertTrue(boxes.values.all { it.isChecked })
        val ai = activity.getString(R.string.cloud_service_settings_ai)
        val buzzer = activity.getString(R.string.cloud_service_settings_buzzer)
        // A click toggles a checked box off.
        boxes.getValue(ai).performClick()
        boxes.getValue(buzzer).performClick()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        // The stub records each service as a boolean; with AI and buzzer off, four of the six stay
        // on.
        waitUntil { env.cloud.services["ai"] == false }
        assertEquals(false, env.cloud.services["buzzer"])
        assertEquals(4, env.cloud.services.count { it.value })
        // The save confirmation begins with the device id reported by the stub.
        waitUntil { snackbarTexts(activity).any { it.startsWith("Saved services for ${env.cloud.deviceId}") } }
        val basic = activity.getString(R.string.cloud_service_settings_mode_basic)
        // Once any service is off the hint uses basic mode and lists the remaining ones, here
        // monitoring but not AI or buzzer.
        waitUntil { hint.text.toString().contains(basic) }
        assertFalse(hint.text.toString().contains(ai))
        assertFalse(hint.text.toString().contains(buzzer))
        assertTrue(hint.text.toString().contains(activity.getString(R.string.cloud_service_settings_monitoring)))
    }

    @Test
    fun signedOutManageButtonAsksForSignIn() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        activity.binding.cloudManageServicesButton.performClick()

        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        // Two text boxes whose hints are username and password, in that order, identify the
        // sign-in dialog.
        val hints = viewsOf<EditText>(dialog.window!!.decorView).map { it.hint.toString() }
        assertEquals(
            listOf(activity.getString(R.string.cloud_username_hint), activity.getString(R.string.cloud_password_hint)),
            hints,
        )
        // Nothing was sent to the services path while signed out.
        assertFalse(env.cloud.requests.any { it.endsWith("api/mobile/device/services") })
    }
}
