package com.bririra.app

import androidx.appcompat.app.AlertDialog
import com.google.android.material.button.MaterialButton

internal class MainActivityShowDeviceWifiPickerFlowClosure2x1x2(
    private val activity: MainActivity,
    private val setupDialog: AlertDialog,
    private val triggerButton: MaterialButton,
) : () -> Unit {
    override fun invoke() {
        activity.showDeviceWifiPickerFlow(setupDialog, triggerButton)
    }
}
