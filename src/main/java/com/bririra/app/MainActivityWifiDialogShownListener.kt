/*
 * A show listener with no logic of its own. Once the dialog appears, it passes the dialog, the
 * security selector, the password input, both text layouts, the activity, the bound scan result
 * and the DialogInterface that fired to MainActivity.onWifiDialogShown.
 */
package com.bririra.app

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

class MainActivityWifiDialogShownListener(val dialog: AlertDialog, val securityView: MaterialAutoCompleteTextView, val passwordInput: TextInputEditText, val ssidLayout: TextInputLayout, val passwordLayout: TextInputLayout, val activity: MainActivity, val scanResult: MainActivity.DeviceWifiScanResult) : DialogInterface.OnShowListener {
  override fun onShow(dialogInterface: DialogInterface) {
    MainActivity.onWifiDialogShown(dialog, securityView, passwordInput, ssidLayout, passwordLayout, activity, scanResult, dialogInterface)
  }
}
