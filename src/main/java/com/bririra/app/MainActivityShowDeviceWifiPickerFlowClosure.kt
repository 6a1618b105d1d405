/*
 * Turns MainActivity.showDeviceWifiPickerFlow into a no-argument function value that holds the
 * setup dialog and the trigger button until it is invoked.
 */
package com.bririra.app

import androidx.appcompat.app.AlertDialog
import com.google.android.material.button.MaterialButton

internal class MainActivityShowDeviceWifiPickerFlowClosure(
    private val activity: MainActivity,
    private val setupDialog: AlertDialog,
    private val triggerButton: MaterialButton,
) : () -> Unit {
    override fun invoke() {
        activity.showDeviceWifiPickerFlow(setupDialog, triggerButton)
    }
}
