/*
 * Receives a start time as a minute of the day. It stores that minute in the AtomicReference it
 * was given, so the reference's owner sees the latest choice, then shows the minute formatted in
 * the start field.
 */
package com.bririra.app

import com.google.android.material.textfield.TextInputEditText
import java.util.concurrent.atomic.AtomicReference

internal class MainActivityShowScheduleMotorDialogStartClosure(
    private val startMinute: AtomicReference<Int?>,
    private val startInput: TextInputEditText,
    private val activity: MainActivity,
) : (Int) -> Unit {
    override fun invoke(minuteOfDay: Int) {
            startMinute.set(minuteOfDay)
            startInput.setText(activity.formatMinuteOfDay(minuteOfDay))
    }
}
