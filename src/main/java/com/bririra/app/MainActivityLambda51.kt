package com.bririra.app

import android.content.DialogInterface
import android.widget.CheckBox

class MainActivityLambda51(val firstBox: CheckBox, val secondBox: CheckBox, val label: String, val thirdBox: CheckBox, val fourthBox: CheckBox, val fifthBox: CheckBox, val sixthBox: CheckBox, val activity: MainActivity) : DialogInterface.OnClickListener {
  override fun onClick(dialog: DialogInterface, which: Int) {
    MainActivity.onScanFilterDialogClick(firstBox, secondBox, label, thirdBox, fourthBox, fifthBox, sixthBox, activity, dialog, which)
  }
}
