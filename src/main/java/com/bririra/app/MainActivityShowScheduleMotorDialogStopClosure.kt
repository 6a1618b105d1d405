/*
 * Receives a stop time as a minute of the day. It stores that minute in the AtomicReference it was
 * given, so the reference's owner sees the latest choice, then shows the minute formatted in the
 * stop field.
 */
package com.bririra.app

import com.google.android.material.textfield.TextInputEditText
import java.util.concurrent.atomic.AtomicReference

internal class MainActivityShowScheduleMotorDialogStopClosure(
    private val stopMinute: AtomicReference<Int?>,
    private val stopInput: TextInputEditText,
    private val activity: MainActivity,
) : (Int) -> Unit {
    override fun invoke(minuteOfDay: Int) {
            stopMinute.set(minuteOfDay)
            stopInput.setText(activity.formatMinuteOfDay(minuteOfDay))
    }
}
