/*
 * A click listener with no logic of its own. It passes the dialog, the SSID and password fields,
 * the requirePassword flag and the clicked view to MainActivity.onWifiDialogConfirmClick.
 */
package com.bririra.app

import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog

class MainActivityWifiDialogConfirmListener(val dialog: AlertDialog, val activity: MainActivity, val ssidEdit: EditText, val passwordEdit: EditText, val requirePassword: Boolean) : View.OnClickListener {
  override fun onClick(view: View) {
    MainActivity.onWifiDialogConfirmClick(dialog, activity, ssidEdit, passwordEdit, requirePassword, view)
  }
}
