package com.bririra.app

import android.view.View
import android.widget.TextView
import java.util.concurrent.atomic.AtomicReference

class MainActivityLambda7(val config: MainActivity.MotorScheduleConfig, val scheduleRef: AtomicReference<AutoMotorSchedule?>, val flagRef: AtomicReference<Boolean?>, val activity: MainActivity, val startRef: AtomicReference<TextView?>, val endRef: AtomicReference<TextView?>) : View.OnClickListener {
  override fun onClick(view: View) {
    MainActivity.onMotorScheduleClick(config, scheduleRef, flagRef, activity, startRef, endRef, view)
  }
}
