/*
 * Lets the user send Wi-Fi credentials to a local controller, either typed by hand or picked from
 * a list of networks the controller scans. The setup dialog offers manual SSID and password entry,
 * an open-network switch, and a scan button that requests the scan endpoint on a background
 * thread. Each scanned network opens a password dialog. Both the setup dialog and the password
 * dialog validate input in onWifiDialogConfirmClick before a background thread posts the
 * credentials. Every network call runs off the main thread and returns to it through runOnUiThread
 * before touching views.
 */
package com.bririra.app

import android.content.DialogInterface
import android.text.InputType
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicReference
import kotlin.concurrent.thread

// Device Wi-Fi setup: scan, pick a network, send its password to the controller.

private const val WIFI_SCAN_PATH = "api/wifi/scan"
private const val WIFI_CREDENTIALS_PATH = "api/wifi"

fun MainActivity.showDeviceWifiSetupDialog() {
    val currentSsid = currentDeviceState()?.optString("wifi_ssid").orEmpty()
    val ssidInput = TextInputEditText(this)
    val passwordInput = TextInputEditText(this).apply {
        inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
    }
    val openSwitch = SwitchMaterial(this).apply { text = getString(R.string.device_wifi_password_note) }
    val scanButton = MaterialButton(this).apply {
        text = getString(R.string.device_wifi_picker_title)
        isAllCaps = false
    }
    val container = LinearLayout(this).apply {
        orientation = LinearLayout.VERTICAL
        setPadding(48, 24, 48, 0)
        addView(TextView(context).apply {
            text = getString(R.string.device_wifi_current_ssid, currentSsid.ifBlank { getString(R.string.metric_placeholder) })
        })
        addView(wifiInputLayout(ssidInput, R.string.device_wifi_ssid_hint))
        addView(wifiInputLayout(passwordInput, R.string.device_wifi_password_hint))
        addView(openSwitch)
        addView(scanButton)
    }
    val dialog = MaterialAlertDialogBuilder(this)
        .setTitle(R.string.dashboard_action_wifi_setup)
        .setView(container)
        .setNegativeButton(R.string.cancel, null)
        .setPositiveButton(R.string.device_wifi_save_button, null)
        .create()
    // The switch listener gets fresh references: the open flag starts false, and the saved SSID
    // and password start null.
    openSwitch.setOnCheckedChangeListener(
        MainActivityWifiSwitchChangedListener(AtomicReference(false), openSwitch, this, AtomicReference(null), AtomicReference(null), ssidInput, passwordInput)
    )
    val scan = MainActivityShowDeviceWifiPickerFlowClosure(this, dialog, scanButton)
    scanButton.setOnClickListener { scan() }
    // The positive button gets its listener only once the dialog is shown, because getButton has
    // no button before show. A listener set this way replaces the default one that dismisses the
    // dialog, so invalid input leaves the dialog open.
    dialog.setOnShowListener {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            .setOnClickListener(MainActivityWifiDialogConfirmListener(dialog, this, ssidInput, passwordInput, requirePassword = false))
    }
    dialog.show()
}

private fun MainActivity.wifiInputLayout(input: TextInputEditText, hintRes: Int): TextInputLayout =
    TextInputLayout(this).apply {
        hint = getString(hintRes)
        addView(input)
    }

fun MainActivity.showDeviceWifiPickerFlow(setupDialog: AlertDialog, triggerButton: MaterialButton) {
    // The base URL is read on the main thread before the worker starts, so the request uses the
    // URL saved at tap time.
    val baseUrl = MainActivity.getSavedLocalUrl(this)
    // The idle label is kept so it can be restored after the loading text.
    val idleText = triggerButton.text
    triggerButton.isEnabled = false
    triggerButton.text = getString(R.string.device_wifi_scan_button_loading)
    setupDialog.setTitle(R.string.device_wifi_scan_loading)
    thread {
        val response = localControllerRequest(buildEndpointUrl(baseUrl, WIFI_SCAN_PATH), "GET")
        // Entries with a blank SSID are dropped, and the rest are ordered strongest first. For
        // example, -40 dBm comes before -70 dBm. Parsing runs even when the request failed, but
        // the list is only used on a 2xx response.
        val networks = safeJsonObject(response.body)?.optJSONArray("networks").objects().map {
            MainActivity.DeviceWifiScanResult(it.optString("ssid"), it.optInt("rssi"), it.optString("security"))
        }.filter { it.ssid.isNotBlank() }.sortedByDescending { it.rssi }
        runOnUiThread {
            triggerButton.isEnabled = true
            triggerButton.text = idleText
            setupDialog.setTitle(R.string.dashboard_action_wifi_setup)
            when {
                // A code of 0 is treated as no connection to the controller, so it gets a blocking
                // dialog rather than the snackbar used for an HTTP error.
                response.code == 0 -> MaterialAlertDialogBuilder(this)
                    .setTitle(R.string.device_wifi_scan_unreachable_title)
                    .setMessage(R.string.device_wifi_scan_unreachable)
                    .setPositiveButton(android.R.string.ok, null)
                    .show()
                response.code !in 200..299 ->
                    Snackbar.make(binding.root, R.string.device_wifi_scan_failed, Snackbar.LENGTH_LONG).show()
                else -> showDeviceWifiScanResults(networks)
            }
        }
    }
}

private fun MainActivity.showDeviceWifiScanResults(networks: List<MainActivity.DeviceWifiScanResult>) {
    val ssidInput = TextInputEditText(this)
    val ssidLayout = wifiInputLayout(ssidInput, R.string.device_wifi_ssid_hint)
    val passwordInput = TextInputEditText(this).apply {
        inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
    }
    val passwordLayout = wifiInputLayout(passwordInput, R.string.device_wifi_password_hint)
    // Removing the key listener keeps the security field from being edited by typing, so it only
    // displays the value set on show.
    val securityView = MaterialAutoCompleteTextView(this).apply { keyListener = null }
    val rows = LinearLayout(this).apply {
        orientation = LinearLayout.VERTICAL
        setPadding(48, 16, 48, 0)
    }
    val builder = MaterialAlertDialogBuilder(this)
        .setTitle(R.string.device_wifi_picker_title)
        .setNegativeButton(R.string.cancel, null)
    // With no networks the dialog shows a message instead of the scrolling list, and rows stays
    // empty.
    if (networks.isEmpty()) {
        builder.setMessage(R.string.device_wifi_scan_empty)
    } else {
        builder.setView(ScrollView(this).apply { addView(rows) })
    }
    // The dialog is created before the rows so each row's click listener can hold it and dismiss
    // it.
    val dialog = builder.create()
    networks.forEach { network ->
        rows.addView(TextView(this).apply {
            // For example, "Home  (WPA2, -55 dBm)". A blank security value is shown as open.
            text = "${network.ssid}  (${network.security.ifBlank { "open" }}, ${network.rssi} dBm)"
            textSize = 16f
            setPadding(0, 24, 0, 24)
            // All rows share the same SSID, security and password views, and the listener for
            // whichever row is tapped moves them into the password dialog.
            setOnClickListener(
                MainActivityWifiResultClickListener(securityView, passwordInput, ssidLayout, passwordLayout, this@showDeviceWifiScanResults, dialog, network)
            )
        })
    }
    dialog.show()
}

/** Sends the network to the controller; runs off the main thread. */
fun MainActivity.submitDeviceWifiCredentials(baseUrl: String, ssid: String, password: String) {
    // This call blocks until the controller answers, which is why callers run it on a worker
    // thread. The body is a JSON object with ssid and password keys.
    val response = localControllerRequest(
        url = buildEndpointUrl(baseUrl, WIFI_CREDENTIALS_PATH),
        method = "POST",
        body = JSONObject().put("ssid", ssid).put("password", password).toString()
    )
    // The result is shown on the main thread. Any non-2xx code, including 0, gets the failure
    // snackbar.
    runOnUiThread {
        if (response.code in 200..299) {
            MaterialAlertDialogBuilder(this)
                .setTitle(R.string.device_wifi_success_title)
                .setMessage(R.string.device_wifi_success_message)
                .setPositiveButton(android.R.string.ok, null)
                .show()
        } else {
            Snackbar.make(binding.root, R.string.device_wifi_connect_failed, Snackbar.LENGTH_LONG).show()
        }
    }
}

/** The setup dialog's open-network switch: an open network sends no password; the typed one comes back when it is off. */
fun MainActivity.Companion.onWifiSwitchChanged(
    openNetworkRef: AtomicReference<Boolean?>,
    switchView: SwitchMaterial,
    activity: MainActivity,
    ssidRef: AtomicReference<String?>,
    passwordRef: AtomicReference<String?>,
    ssidInput: TextInputEditText,
    passwordInput: TextInputEditText,
    buttonView: CompoundButton,
    isChecked: Boolean,
) {
    // When the switch turns on, the typed password is stashed and the field is cleared. When it
    // turns off, getAndSet returns the stash and empties it. For example, "secret123" is stashed,
    // the field goes blank and disabled, and switching off puts "secret123" back and leaves the
    // reference null.
    openNetworkRef.set(isChecked)
    if (isChecked) {
        passwordRef.set(passwordInput.text?.toString())
        passwordInput.setText("")
    } else {
        passwordInput.setText(passwordRef.getAndSet(null).orEmpty())
    }
    passwordInput.isEnabled = !isChecked
}

fun MainActivity.Companion.onWifiDialogShown(
    dialog: AlertDialog,
    securityView: MaterialAutoCompleteTextView,
    passwordInput: TextInputEditText,
    ssidLayout: TextInputLayout,
    passwordLayout: TextInputLayout,
    activity: MainActivity,
    scanResult: MainActivity.DeviceWifiScanResult,
    dialogInterface: DialogInterface,
) {
    // If the SSID layout has no edit text, the dialog keeps its default buttons and nothing is
    // filled in.
    val ssidEdit = ssidLayout.editText ?: return
    ssidEdit.setText(scanResult.ssid)
    // Passing false as the filter argument sets the text without opening a dropdown.
    securityView.setText(scanResult.security.ifBlank { "open" }, false)
    // For an unsecured network the password field is disabled, and confirm then accepts only an
    // empty password.
    passwordLayout.isEnabled = scanResult.isSecured
    if (scanResult.isSecured) passwordInput.requestFocus()
    // Assigned after show so that confirming with invalid input does not close the dialog.
    // requirePassword follows the network's security.
    dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        .setOnClickListener(MainActivityWifiDialogConfirmListener(dialog, activity, ssidEdit, passwordInput, scanResult.isSecured))
}

/** A network picked from the scan: closes the list and asks for its password. */
fun MainActivity.Companion.onWifiResultClick(
    securityView: MaterialAutoCompleteTextView,
    passwordInput: TextInputEditText,
    ssidLayout: TextInputLayout,
    passwordLayout: TextInputLayout,
    activity: MainActivity,
    dialog: AlertDialog,
    scanResult: MainActivity.DeviceWifiScanResult,
    view: View,
) {
    // The list dialog is closed first, so only the password dialog stays on screen.
    dialog.dismiss()
    val container = LinearLayout(activity).apply {
        orientation = LinearLayout.VERTICAL
        setPadding(48, 24, 48, 0)
        addView(ssidLayout)
        addView(securityView)
        addView(passwordLayout)
    }
    val passwordDialog = MaterialAlertDialogBuilder(activity)
        .setTitle(scanResult.ssid)
        .setView(container)
        .setNegativeButton(R.string.cancel, null)
        .setPositiveButton(R.string.device_wifi_save_button, null)
        .create()
    // Filling in the fields and wiring the confirm button are deferred to show time, when the
    // positive button exists.
    passwordDialog.setOnShowListener(
        MainActivityWifiDialogShownListener(passwordDialog, securityView, passwordInput, ssidLayout, passwordLayout, activity, scanResult)
    )
    passwordDialog.show()
}

/** Confirm of the setup and password dialogs: the dialog stays open while the input is invalid. */
fun MainActivity.Companion.onWifiDialogConfirmClick(
    dialog: AlertDialog,
    activity: MainActivity,
    ssidEdit: EditText,
    passwordEdit: EditText,
    requirePassword: Boolean,
    view: View,
) {
    // The SSID is trimmed, but the password is not, so leading or trailing spaces count toward its
    // length.
    val ssid = ssidEdit.text?.toString().orEmpty().trim()
    val password = passwordEdit.text?.toString().orEmpty()
    if (ssid.isEmpty()) {
        ssidEdit.error = activity.getString(R.string.device_wifi_ssid_required)
        return
    }
    // WPA passphrases are 8 to 63 characters; an empty password means an open network where none is required.
    if ((requirePassword || password.isNotEmpty()) && password.length !in 8..63) {
        passwordEdit.error = activity.getString(R.string.device_wifi_password_invalid)
        return
    }
    // The dialog is dismissed here by hand, because its positive button no longer dismisses on its
    // own.
    dialog.dismiss()
    Snackbar.make(activity.binding.root, R.string.device_wifi_connecting, Snackbar.LENGTH_SHORT).show()
    // The request goes to whatever local URL is saved at confirm time.
    val baseUrl = getSavedLocalUrl(activity)
    // One of two submit blocks is chosen by whether the password is empty, and it runs on a new
    // thread, since the request blocks.
    thread(
        block = if (password.isEmpty()) {
            MainActivitySubmitDeviceWifiCredentialsOpenNetworkClosure(activity, baseUrl, ssid, password)
        } else {
            MainActivitySubmitDeviceWifiCredentialsSecuredNetworkClosure(activity, baseUrl, ssid, password)
        }
    )
}
