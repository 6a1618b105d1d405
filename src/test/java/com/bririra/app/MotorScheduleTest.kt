/*
 * Covers the motor schedule: the dialog that saves start and stop times and arms an AlarmManager
 * alarm, and MotorScheduleReceiver, which handles start and stop broadcasts by switching the
 * controller stub's pump and arming the next alarm. Receiver tests write the schedule straight
 * into MainActivity's preferences, send the broadcast, then wait for the receiver's worker thread.
 * Expected trigger times are derived from the system clock and default zone the same way the
 * schedule is, with day rollover handled explicitly. Cases include one start per day, a dashboard
 * stop that skips today's start, a start delivered just after midnight, and a login redirect that
 * must not count as a start.
 */
package com.bririra.app

import android.app.AlarmManager
import android.app.TimePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.bririra.stubs.StubRequest
import com.bririra.stubs.StubResponse
import com.bririra.stubs.StubServer
import com.google.android.material.textfield.TextInputEditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class MotorScheduleTest {
    @get:Rule
    val env = StubEnvironment()
    private val context: Context get() = env.context
    /**
     * Robolectric's shadow of the AlarmManager, read to inspect which alarms were armed.
     */
    private val alarms get() = shadowOf(context.getSystemService(Context.ALARM_SERVICE) as AlarmManager)

    @Test
    fun dialogSavesTheScheduleAndArmsTheStartAlarm() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        // Saving with no times entered is refused and no alarm is armed.
        openScheduleDialog(activity).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { snackbarTexts(activity).contains(activity.getString(R.string.schedule_motor_invalid)) }
        assertNull(alarms.peekNextScheduledAlarm())

        val dialog = openScheduleDialog(activity)
        // The first two TextInputEditTexts are start and stop.
        val (startInput, stopInput) = viewsOf<TextInputEditText>(dialog.window!!.decorView)
        pickTime(startInput, 6, 30)
        pickTime(stopInput, 7, 0)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { snackbarTexts(activity).contains(activity.getString(R.string.schedule_motor_saved)) }

        val now = LocalDateTime.now()
        // If 06:30 has passed today the alarm goes to tomorrow; at 08:00, for example, it fires at
        // 06:30 next day.
        val nextStart = LocalDate.now().atTime(6, 30).let { if (it.isAfter(now)) it else it.plusDays(1) }
        val alarm = alarms.peekNextScheduledAlarm()!!
        assertEquals(nextStart.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(), alarm.triggerAtMs)
        // The alarm's PendingIntent carries the start action the receiver listens for.
        assertEquals("com.bririra.app.MOTOR_SCHEDULE_START", shadowOf(alarm.operation).savedIntent.action)
        assertEquals("06:30 – 07:00", activity.binding.autoTimerValue.text.toString())
    }

    @Test
    fun receiverStartsThenStopsThePump() {
        // Start is now in minutes of the day; at 14:20 that is 860 and stop is 890, while at 23:45
        // stop wraps to (1425 + 30) mod 1440 = 15, i.e. 00:15.
        val start = LocalDateTime.now().let { it.hour * 60 + it.minute }
        val stop = (start + 30) % (24 * 60)
        saveSchedule(start, stop)

        deliver("com.bririra.app.MOTOR_SCHEDULE_START")
        assertTrue(env.controller.pumpOn)
        // A stop at or before the start lies on the next day, as in the 00:15 case.
        val stopAt = LocalDate.now().atTime(stop / 60, stop % 60).let { if (stop <= start) it.plusDays(1) else it }
        val stopAlarm = alarms.scheduledAlarms.single {
            shadowOf(it.operation).savedIntent.action == "com.bririra.app.MOTOR_SCHEDULE_STOP"
        }
        assertEquals(stopAt.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(), stopAlarm.triggerAtMs)

        deliver("com.bririra.app.MOTOR_SCHEDULE_STOP")
        assertFalse(env.controller.pumpOn)
    }

    @Test
    fun secondStartOnTheSameDaySendsNothing() {
        val start = LocalDateTime.now().let { it.hour * 60 + it.minute }
        saveSchedule(start, null)

        deliver("com.bririra.app.MOTOR_SCHEDULE_START")
        // Resetting the pump shows that the second start sends nothing: only one POST is logged
        // and the pump stays off.
        env.controller.pumpOn = false
        deliver("com.bririra.app.MOTOR_SCHEDULE_START")
        assertEquals(1, env.controller.requests.count { it.startsWith("POST") })
        assertFalse(env.controller.pumpOn)
    }

    @Test
    fun aStopFromTheDashboardSkipsTodaysScheduledStart() {
        env.controller.pumpOn = true
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitUntil { !activity.refreshInFlight && activity.binding.actionOffButton.isEnabled }
        activity.binding.actionOffButton.performClick()
        waitUntil { "Pump stopped" in snackbarTexts(activity) && !activity.refreshInFlight }

        // A schedule starting now, saved after the manual stop, must be skipped for today, so the
        // pump stays off.
        saveSchedule(LocalDateTime.now().let { it.hour * 60 + it.minute }, null)
        deliver("com.bririra.app.MOTOR_SCHEDULE_START")
        assertFalse(env.controller.pumpOn)
    }

    @Test
    fun aStartAlarmDeliveredJustAfterMidnightKeepsItsRunTimeAndTheNextDaysRun() {
        val zone = TimeZone.getDefault()
        // A zone in which it is 00:05 now.
        val minutesToShift = (5 - LocalTime.now(ZoneOffset.UTC).let { it.hour * 60 + it.minute }).mod(24 * 60)
        // Folds the shift into −720..719 so the offset stays a valid zone; 845 becomes −595,
        // UTC−9:55, where 10:00 UTC is 00:05.
        val offset = if (minutesToShift >= 12 * 60) minutesToShift - 24 * 60 else minutesToShift
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds(offset * 60)))
        try {
            // A 23:55 start delivered at 00:05 belongs to yesterday, so the stop falls at
            // yesterday 23:55 plus the default duration.
            saveSchedule(23 * 60 + 55, null)
            deliver("com.bririra.app.MOTOR_SCHEDULE_START")
            assertTrue(env.controller.pumpOn)
            val yesterday = LocalDate.now().minusDays(1)
            val stopAlarm = alarms.scheduledAlarms.single {
                shadowOf(it.operation).savedIntent.action == "com.bririra.app.MOTOR_SCHEDULE_STOP"
            }
            val stopAt = yesterday.atTime(23, 55).plusMinutes(MotorScheduleReceiver.DEFAULT_MOTOR_SCHEDULE_DURATION_MINUTES.toLong())
            assertEquals(stopAt.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(), stopAlarm.triggerAtMs)
            // Today's 23:55 start is still to come.
            assertEquals(yesterday.toString(), MainActivity.prefs(context).getString("pref_motor_schedule_last_run_date", null))
        } finally {
            // Restores the zone so later tests see the real default.
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun aLoginRedirectForAnExpiredCookieIsNotTakenAsAStart() {
        // Without an Authorization header the server answers 303 to /login; only a request
        // carrying the header switches the pump, so the pump ends on only if the redirect was not
        // taken as a successful start.
        val redirecting = object : StubServer() {
            override fun handle(request: StubRequest): StubResponse =
                if (request.header("Authorization").isEmpty()) StubResponse(303, ByteArray(0), "text/html", mapOf("Location" to "/login"))
                else env.controller.switchPump(request.path == "")
        }.start()
        try {
            MainActivity.saveLocalUrl(context, redirecting.baseUrl)
            MainActivity.saveLocalSessionCookie(context, "swt_session=expired")
            saveSchedule(LocalDateTime.now().let { it.hour * 60 + it.minute }, null)
            deliver("com.bririra.app.MOTOR_SCHEDULE_START")
            assertTrue(env.controller.pumpOn)
        } finally {
            redirecting.stop()
        }
    }

    private fun openScheduleDialog(activity: MainActivity): AlertDialog {
        // The first quick action opens a hub dialog whose first entry opens the schedule dialog.
        activity.binding.cloudActionsContainer.getChildAt(0).performClick()
        val hub = ShadowDialog.getLatestDialog() as AlertDialog
        hub.listView.performItemClick(null, 0, 0)
        waitUntil { true }
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    private fun pickTime(input: TextView, hour: Int, minute: Int) {
        input.performClick()
        val picker = ShadowDialog.getLatestDialog() as TimePickerDialog
        picker.updateTime(hour, minute)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { true }
    }

    private fun saveSchedule(startMinute: Int, stopMinute: Int?) {
        MainActivity.prefs(context).edit()
            .putBoolean(MotorScheduleReceiver.PREF_MOTOR_SCHEDULE_ENABLED, true)
            .putInt(MotorScheduleReceiver.PREF_MOTOR_SCHEDULE_START_MINUTE, startMinute)
            .putInt(MotorScheduleReceiver.PREF_MOTOR_SCHEDULE_STOP_MINUTE, stopMinute ?: -1)
            .apply()
    }

    /** Sends [action] to the receiver and waits for its goAsync worker thread to end. */
    private fun deliver(action: String) {
        context.sendBroadcast(Intent(context, MotorScheduleReceiver::class.java).setAction(action))
        // The receiver's worker threads are named with a "motor-schedule-" prefix, so none left
        // alive means its work is done before the asserts.
        waitUntil { Thread.getAllStackTraces().keys.none { it.name.startsWith("motor-schedule-") } }
    }
}
