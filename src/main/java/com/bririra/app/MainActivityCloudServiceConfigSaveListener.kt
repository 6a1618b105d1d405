/*
 * Forwards a click on the service-settings Save button to
 * MainActivity.onCloudServiceConfigSaveClick, with the six checkboxes, device id and activity
 * captured when the dialog was built.
 */
package com.bririra.app

import android.content.DialogInterface
import android.widget.CheckBox

class MainActivityCloudServiceConfigSaveListener(val monitoringBox: CheckBox, val aiBox: CheckBox, val deviceId: String, val cloudBox: CheckBox, val buzzerBox: CheckBox, val ledBox: CheckBox, val slaveBox: CheckBox, val activity: MainActivity) : DialogInterface.OnClickListener {
  override fun onClick(dialog: DialogInterface, which: Int) {
    MainActivity.onCloudServiceConfigSaveClick(monitoringBox, aiBox, deviceId, cloudBox, buzzerBox, ledBox, slaveBox, activity, dialog, which)
  }
}
