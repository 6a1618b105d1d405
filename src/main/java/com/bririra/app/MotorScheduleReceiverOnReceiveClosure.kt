/*
 * Carries out a receiver's broadcast work as a callable, routing the intent's action to a
 * MotorScheduleReceiver handler and then releasing the held broadcast.
 */
package com.bririra.app

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

internal class MotorScheduleReceiverOnReceiveClosure(
    private val intent: Intent,
    private val context: Context,
    private val pendingResult: BroadcastReceiver.PendingResult
) : () -> Unit {
    override fun invoke() {
        try {
            // A null or unlisted action matches no branch, so only the finish below runs.
            val action = intent.action
            // Clock, timezone, boot and update events only reschedule the next start
            if (action == Intent.ACTION_BOOT_COMPLETED || action == Intent.ACTION_TIME_CHANGED || action == Intent.ACTION_TIMEZONE_CHANGED || action == Intent.ACTION_MY_PACKAGE_REPLACED
            ) {
                MotorScheduleReceiver.scheduleNextStart(
                    context.applicationContext
                )
            } else if (action == "com.bririra.app.MOTOR_SCHEDULE_START") {
                MotorScheduleReceiver.handleScheduledStart(context.applicationContext)
            } else if (action == "com.bririra.app.MOTOR_SCHEDULE_STOP") {
                MotorScheduleReceiver.handleScheduledStop(context.applicationContext)
            }
        } catch (exception: Exception) {
            // Handler exceptions are logged and swallowed rather than rethrown; Errors are not
            // caught here.
            Log.w("MotorSchedule", "Motor schedule receiver failed.", exception)
        } finally {
            // Sits in finally, so the pending broadcast is released on every path, including after
            // a caught failure.
            pendingResult.finish()
        }
    }
}
