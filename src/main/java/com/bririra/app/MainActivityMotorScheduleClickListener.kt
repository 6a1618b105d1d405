/*
 * Forwards a button click to MainActivity.onMotorScheduleClick, passing the schedule config, the
 * shared references and the clicked view; it keeps no state of its own.
 */
package com.bririra.app

import android.view.View
import android.widget.TextView
import java.util.concurrent.atomic.AtomicReference

class MainActivityMotorScheduleClickListener(val config: MainActivity.MotorScheduleConfig, val scheduleRef: AtomicReference<AutoMotorSchedule?>, val saveRef: AtomicReference<Boolean?>, val activity: MainActivity, val startRef: AtomicReference<TextView?>, val endRef: AtomicReference<TextView?>) : View.OnClickListener {
  override fun onClick(view: View) {
    MainActivity.onMotorScheduleClick(config, scheduleRef, saveRef, activity, startRef, endRef, view)
  }
}
