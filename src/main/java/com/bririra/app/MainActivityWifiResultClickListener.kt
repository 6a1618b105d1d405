/*
 * A click listener for one Wi-Fi scan result, with no logic of its own. Each click passes the
 * security selector, the password input, both text layouts, the activity, the dialog, the bound
 * scan result and the clicked view to MainActivity.onWifiResultClick.
 */
package com.bririra.app

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

class MainActivityWifiResultClickListener(val securityView: MaterialAutoCompleteTextView, val passwordInput: TextInputEditText, val ssidLayout: TextInputLayout, val passwordLayout: TextInputLayout, val activity: MainActivity, val dialog: AlertDialog, val scanResult: MainActivity.DeviceWifiScanResult) : View.OnClickListener {
  override fun onClick(view: View) {
    MainActivity.onWifiResultClick(securityView, passwordInput, ssidLayout, passwordLayout, activity, dialog, scanResult, view)
  }
}
