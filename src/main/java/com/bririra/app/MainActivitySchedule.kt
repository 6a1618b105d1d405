/*
 * The dialog keeps the picked start and stop minutes in AtomicReferences that the picker closures
 * receive and the buttons read. On save, the minutes become an AutoMotorSchedule handed to
 * onMotorScheduleClick, which writes the preference keys MotorScheduleReceiver reads, arms or
 * cancels its alarms, and re-renders the status. Minutes of day run from 0 to 1439 and are shown
 * as HH:mm.
 */
package com.bririra.app

import android.app.TimePickerDialog
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import java.util.Locale
import java.util.concurrent.atomic.AtomicReference

// Daily motor schedule dialog.

/** Start time and optional stop time of the daily pump run; saving arms MotorScheduleReceiver's alarm. */
fun MainActivity.showScheduleMotorDialog() {
    val config = loadMotorScheduleConfig()
    // These start from the saved config and hold the latest picks until a button is pressed.
    val startMinute = AtomicReference(config.startMinute)
    val stopMinute = AtomicReference(config.stopMinute)
    val padding = (20 * resources.displayMetrics.density).toInt()
    val container = LinearLayout(this).apply {
        orientation = LinearLayout.VERTICAL
        setPadding(padding, padding / 2, padding, 0)
    }
    val startInput = addScheduleTimeField(container, R.string.schedule_motor_start_time, config.startMinute)
    val stopInput = addScheduleTimeField(container, R.string.schedule_motor_stop_time_optional, config.stopMinute)
    val onStartPicked = MainActivityShowScheduleMotorDialogStartClosure(startMinute, startInput, this)
    val onStopPicked = MainActivityShowScheduleMotorDialogStopClosure(stopMinute, stopInput, this)
    startInput.setOnClickListener { pickMinuteOfDay(startMinute.get(), onStartPicked) }
    // The stop picker opens at the stop time, else the start time, else midnight.
    stopInput.setOnClickListener { pickMinuteOfDay(stopMinute.get() ?: startMinute.get(), onStopPicked) }
    val startRef = AtomicReference<TextView?>(startInput)
    val endRef = AtomicReference<TextView?>(stopInput)
    // Filled only when save is pressed, from the minutes picked by then.
    val scheduleRef = AtomicReference<AutoMotorSchedule?>(null)
    MaterialAlertDialogBuilder(this)
        .setTitle(R.string.schedule_motor_title)
        .setView(container)
        .setPositiveButton(R.string.schedule_motor_save) { dialog, which ->
            scheduleRef.set(startMinute.get()?.let { AutoMotorSchedule(startMinute = it, stopMinute = stopMinute.get()) })
            MainActivityMotorScheduleClickListener(config, scheduleRef, AtomicReference(true), this, startRef, endRef)
                .onClick((dialog as AlertDialog).getButton(which))
        }
        .apply {
            // The disable button appears only while a schedule is enabled.
            if (config.enabled) {
                setNeutralButton(R.string.schedule_motor_disable) { dialog, which ->
                    MainActivityMotorScheduleClickListener(config, scheduleRef, AtomicReference(false), this@showScheduleMotorDialog, startRef, endRef)
                        .onClick((dialog as AlertDialog).getButton(which))
                }
            }
        }
        .setNegativeButton(R.string.cancel, null)
        .show()
}

/**
 * E.g. 605 gives 10:05 and 1439 gives 23:59.
 */
fun MainActivity.formatMinuteOfDay(minuteOfDay: Int): String =
    String.format(Locale.US, "%02d:%02d", minuteOfDay / 60, minuteOfDay % 60)

/**
 * The schedule dialog's save ([saveRef] true: save [scheduleRef], or `schedule_motor_invalid` without a start time)
 * and turn-off ([saveRef] false) buttons.
 */
fun MainActivity.Companion.onMotorScheduleClick(
    config: MainActivity.MotorScheduleConfig,
    scheduleRef: AtomicReference<AutoMotorSchedule?>,
    saveRef: AtomicReference<Boolean?>,
    activity: MainActivity,
    startRef: AtomicReference<TextView?>,
    endRef: AtomicReference<TextView?>,
    view: View,
) {
    val editor = prefs(activity).edit()
    // Only an explicit false disables; true or null takes the save path.
    val message = if (saveRef.get() == false) {
        // Only the enabled flag changes; the stored times are left as they are.
        editor.putBoolean(MotorScheduleReceiver.PREF_MOTOR_SCHEDULE_ENABLED, false).apply()
        MotorScheduleReceiver.cancelAll(activity)
        R.string.schedule_motor_disabled
    } else {
        val schedule = scheduleRef.get()
        // An invalid save writes nothing, and the editor is dropped unapplied.
        if (schedule == null) {
            R.string.schedule_motor_invalid
        } else {
            // The default duration is stored too, taken from the loaded config.
            editor.putBoolean(MotorScheduleReceiver.PREF_MOTOR_SCHEDULE_ENABLED, true)
                .putInt(MotorScheduleReceiver.PREF_MOTOR_SCHEDULE_START_MINUTE, schedule.startMinute)
                .putInt(MotorScheduleReceiver.PREF_MOTOR_SCHEDULE_DEFAULT_DURATION_MINUTES, config.defaultDurationMinutes)
            if (schedule.stopMinute != null) {
                editor.putInt(MotorScheduleReceiver.PREF_MOTOR_SCHEDULE_STOP_MINUTE, schedule.stopMinute)
            } else {
                // Removed so a stale stop time is not kept; the status then shows start plus the
                // default duration.
                editor.remove(MotorScheduleReceiver.PREF_MOTOR_SCHEDULE_STOP_MINUTE)
            }
            editor.apply()
            // The alarm is armed only after the new values are applied.
            MotorScheduleReceiver.scheduleNextStart(activity)
            R.string.schedule_motor_saved
        }
    }
    // The status is re-rendered after all three outcomes.
    activity.renderScheduleStatus()
    Snackbar.make(activity.binding.root, message, Snackbar.LENGTH_LONG).show()
}

/** autoStatusValue / autoTimerValue. Called by renderSelectedMode. */
fun MainActivity.renderScheduleStatus() {
    val config = loadMotorScheduleConfig()
    val start = config.startMinute
    if (config.enabled && start != null) {
        // Without a stop time, the end wraps past midnight, e.g. start 1380 (23:00) with 120
        // minutes gives 1500 % 1440 = 60, shown as 01:00.
        val stop = config.stopMinute ?: ((start + config.defaultDurationMinutes) % (24 * 60))
        binding.autoStatusValue.text = getString(R.string.schedule_motor_enabled)
        binding.autoTimerValue.text = "${formatMinuteOfDay(start)} – ${formatMinuteOfDay(stop)}"
    } else {
        binding.autoStatusValue.text = getString(R.string.schedule_motor_disabled_state)
        binding.autoTimerValue.text = ""
    }
}

/** The saved schedule, read from the keys MotorScheduleReceiver reads. */
private fun MainActivity.loadMotorScheduleConfig(): MainActivity.MotorScheduleConfig {
    val prefs = MainActivity.prefs(this)
    // Values outside 0..1439, including the -1 default, become null; the duration is clamped to
    // 1..240, so 0 gives 1 and 500 gives 240.
    return MainActivity.MotorScheduleConfig(
        enabled = prefs.getBoolean(MotorScheduleReceiver.PREF_MOTOR_SCHEDULE_ENABLED, false),
        startMinute = prefs.getInt(MotorScheduleReceiver.PREF_MOTOR_SCHEDULE_START_MINUTE, -1).takeIf { it in 0..1439 },
        stopMinute = prefs.getInt(MotorScheduleReceiver.PREF_MOTOR_SCHEDULE_STOP_MINUTE, -1).takeIf { it in 0..1439 },
        defaultDurationMinutes = prefs.getInt(
            MotorScheduleReceiver.PREF_MOTOR_SCHEDULE_DEFAULT_DURATION_MINUTES,
            MotorScheduleReceiver.DEFAULT_MOTOR_SCHEDULE_DURATION_MINUTES
        ).coerceIn(1, 240),
    )
}

/** A read-only time field in [container]: a tap opens the time picker. */
private fun MainActivity.addScheduleTimeField(container: LinearLayout, hintRes: Int, minuteOfDay: Int?): TextInputEditText {
    val layout = TextInputLayout(this).apply { hint = getString(hintRes) }
    val input = TextInputEditText(layout.context).apply {
        // Not focusable, so no keyboard opens; the caller sets the tap listener.
        isFocusable = false
        isCursorVisible = false
        // Empty when there is no time yet.
        setText(minuteOfDay?.let { formatMinuteOfDay(it) }.orEmpty())
    }
    layout.addView(input)
    container.addView(layout)
    return input
}

/**
 * A null start opens the 24-hour picker at midnight; the callback gets hour × 60 + minute, e.g.
 * 7:30 gives 450.
 */
private fun MainActivity.pickMinuteOfDay(initialMinute: Int?, onPicked: (Int) -> Unit) {
    val minute = initialMinute ?: 0
    TimePickerDialog(
        this,
        { _, hourOfDay, minuteOfHour -> onPicked(hourOfDay * 60 + minuteOfHour) },
        minute / 60,
        minute % 60,
        true
    ).show()
}
