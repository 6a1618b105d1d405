/*
 * Runs a daily motor schedule driven by alarms, with all settings and run state kept in one
 * SharedPreferences file. readConfig turns the stored values into a start minute, an optional stop
 * minute and a fallback duration, and scheduleNextStart arms a wake-up alarm for the next start.
 * When the start alarm is handled, the start command is tried on the saved local address first and
 * on the cloud API second. On success, the active flag, stop time and run date are stored and a
 * stop alarm is armed. The stop handler sends "off" only while that active flag is set.
 */
package com.bririra.app

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.util.Base64
import android.util.Log
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.util.Locale
import kotlin.concurrent.thread

class MotorScheduleReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // goAsync keeps the broadcast pending after onReceive returns, so the network work on the
        // background thread is not cut short; the pending result is handed to the closure with the
        // intent.
        val pendingResult = goAsync()
        val action = intent.action.orEmpty()
        // The thread name uses the text after the last dot, lowercased with a fixed locale; for
        // example, ACTION_START gives "motor-schedule-motor_schedule_start".
        val threadName = "motor-schedule-${action.substringAfterLast('.').lowercase(Locale.US)}"
        thread(
            name = threadName,
            block = MotorScheduleReceiverOnReceiveClosure(intent, context, pendingResult)
        )
    }

    /**
     * A snapshot of the stored settings, where a null minute means the value was unset or outside
     * 0..1439.
     */
    private data class MotorScheduleConfig(
        val enabled: Boolean,
        val startMinute: Int?,
        val stopMinute: Int?,
        val defaultDurationMinutes: Int
    )

    companion object {
        private const val ACTION_START = "com.bririra.app.MOTOR_SCHEDULE_START"
        private const val ACTION_STOP = "com.bririra.app.MOTOR_SCHEDULE_STOP"
        /**
         * Each alarm's PendingIntent is identified by its action together with its request code,
         * so the start and stop alarms can be replaced or cancelled independently.
         */
        private const val REQUEST_START = 4101
        private const val REQUEST_STOP = 4102
        private const val TAG = "MotorSchedule"
        private const val PREFS_NAME = "smart_water_tank_app"
        internal const val PREF_MOTOR_SCHEDULE_ENABLED = "pref_motor_schedule_enabled"
        internal const val PREF_MOTOR_SCHEDULE_START_MINUTE = "pref_motor_schedule_start_minute"
        internal const val PREF_MOTOR_SCHEDULE_STOP_MINUTE = "pref_motor_schedule_stop_minute"
        internal const val PREF_MOTOR_SCHEDULE_DEFAULT_DURATION_MINUTES =
            "pref_motor_schedule_default_duration_minutes"
        /**
         * Set when a scheduled start succeeds, and cleared by a successful scheduled stop or by
         * scheduleNextStart with resetActive.
         */
        private const val PREF_MOTOR_SCHEDULE_ACTIVE = "pref_motor_schedule_active"
        private const val PREF_MOTOR_SCHEDULE_ACTIVE_STOP_AT_MS =
            "pref_motor_schedule_active_stop_at_ms"
        /**
         * Holds an ISO date string; when it equals today, handleScheduledStart does not send a
         * second start that day.
         */
        private const val PREF_MOTOR_SCHEDULE_LAST_RUN_DATE = "pref_motor_schedule_last_run_date"
        /**
         * When this ISO date equals today, handleScheduledStart skips the run and clears any
         * active state.
         */
        internal const val PREF_MOTOR_SCHEDULE_MANUAL_STOP_DATE =
            "pref_motor_schedule_manual_stop_date"
        /**
         * Used when no valid stop minute is stored; readConfig clamps any stored duration into
         * 1..240.
         */
        internal const val DEFAULT_MOTOR_SCHEDULE_DURATION_MINUTES = 30
        private const val LOCAL_CONNECT_TIMEOUT_MS = 5000
        private const val LOCAL_READ_TIMEOUT_MS = 12000
        private const val CLOUD_CONNECT_TIMEOUT_MS = 5000
        private const val CLOUD_READ_TIMEOUT_MS = 12000

        /**
         * Disabled or missing start settings cancel both alarms instead of scheduling. Passing
         * resetActive = false leaves an active run and its stop alarm untouched.
         */
        fun scheduleNextStart(
            context: Context,
            resetActive: Boolean = true
        ) {
            val prefs = prefs(context)
            val config = readConfig(context)
            if (!config.enabled || config.startMinute == null) {
                cancelAll(context)
                return
            }

            val now = LocalDateTime.now()
            // Minutes of day split into hour and minute, so 450 becomes 07:30 today.
            var next = now.withHour(config.startMinute / 60)
                .withMinute(config.startMinute % 60)
                .withSecond(0)
                .withNano(0)
            // A start at or before now moves to tomorrow; at 07:30:00 exactly, a 07:30 start is
            // scheduled for the next day.
            if (!next.isAfter(now)) {
                next = next.plusDays(1)
            }

            // Clearing the active flag and the stop alarm together prevents a later stop alarm
            // from sending "off" for a run that was reset.
            if (resetActive) {
                prefs.edit()
                    .putBoolean(PREF_MOTOR_SCHEDULE_ACTIVE, false)
                    .remove(PREF_MOTOR_SCHEDULE_ACTIVE_STOP_AT_MS)
                    .apply()
                cancelStop(context)
            }
            scheduleAlarm(
                context = context,
                action = ACTION_START,
                requestCode = REQUEST_START,
                triggerAtMs = next.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
            )
            Log.i(TAG, "Scheduled next motor start for $next")
        }

        /**
         * FLAG_NO_CREATE yields null when no stop alarm exists, so only an existing one is
         * cancelled.
         */
        fun cancelStop(context: Context) {
            pendingIntentOrNull(context, ACTION_STOP, REQUEST_STOP)?.let { intent ->
                alarmManager(context).cancel(intent)
            }
        }

        /**
         * Stop times that are not in the future are ignored rather than firing at once.
         */
        fun scheduleStop(context: Context, stopAtMs: Long) {
            if (stopAtMs <= System.currentTimeMillis()) {
                return
            }
            scheduleAlarm(
                context = context,
                action = ACTION_STOP,
                requestCode = REQUEST_STOP,
                triggerAtMs = stopAtMs
            )
        }

        fun cancelAll(context: Context) {
            pendingIntentOrNull(context, ACTION_START, REQUEST_START)?.let { intent ->
                alarmManager(context).cancel(intent)
            }
            pendingIntentOrNull(context, ACTION_STOP, REQUEST_STOP)?.let { intent ->
                alarmManager(context).cancel(intent)
            }
        }

        /**
         * Runs when the start alarm fires. It sends at most one start per calendar day, computes
         * the stop instant from the nominal start, and always re-arms the next start.
         */
        internal fun handleScheduledStart(context: Context) {
            val prefs = prefs(context)
            val config = readConfig(context)
            val today = LocalDate.now().toString()
            if (!config.enabled || config.startMinute == null) {
                cancelAll(context)
                return
            }
            // The start already ran today, so only the next start is re-armed, and the current run
            // keeps its stop alarm.
            if (prefs.getString(PREF_MOTOR_SCHEDULE_LAST_RUN_DATE, "").orEmpty() == today) {
                scheduleNextStart(context, resetActive = false)
                return
            }
            // The schedule was stopped by hand today, so the start is skipped and any active state
            // is cleared.
            if (prefs.getString(PREF_MOTOR_SCHEDULE_MANUAL_STOP_DATE, "").orEmpty() == today) {
                scheduleNextStart(context)
                return
            }

            val now = LocalDateTime.now()
            val nominalStart = now
                .withHour(config.startMinute / 60)
                .withMinute(config.startMinute % 60)
                .withSecond(0)
                .withNano(0)
                // An alarm delivered after midnight still belongs to the previous day's start.
                .let { if (it.isAfter(now)) it.minusDays(1) else it }
            // For example, with start 22:00 (1320) and stop 06:00 (360), an alarm handled at 00:10
            // uses yesterday 22:00 as the nominal start. Because 360 ≤ 1320, the stop moves one
            // day forward to today 06:00.
            val stopTime = config.stopMinute?.let { stopMinute ->
                var stop = nominalStart
                    .withHour(stopMinute / 60)
                    .withMinute(stopMinute % 60)
                // A stop equal to the start also rolls over, giving a 24-hour run rather than a
                // zero-length one.
                if (stopMinute <= config.startMinute) {
                    stop = stop.plusDays(1)
                }
                stop
            } ?: nominalStart.plusMinutes(config.defaultDurationMinutes.toLong())
            val stopAtMs = stopTime.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()

            val sent = sendMotorCommand(context, "")
            if (sent) {
                // The stored run date is the nominal start's date, not necessarily the date of
                // delivery.
                prefs.edit()
                    .putBoolean(PREF_MOTOR_SCHEDULE_ACTIVE, true)
                    .putLong(PREF_MOTOR_SCHEDULE_ACTIVE_STOP_AT_MS, stopAtMs)
                    .putString(PREF_MOTOR_SCHEDULE_LAST_RUN_DATE, nominalStart.toLocalDate().toString())
                    .apply()
                scheduleAlarm(
                    context = context,
                    action = ACTION_STOP,
                    requestCode = REQUEST_STOP,
                    triggerAtMs = stopAtMs
                )
                Log.i(TAG, "Scheduled motor start sent; stop alarm set for $stopTime")
            } else {
                Log.w(TAG, "Scheduled motor start could not be sent.")
            }
            // This runs whether or not the command was sent. resetActive = false keeps the stop
            // alarm just armed.
            scheduleNextStart(context, resetActive = false)
        }

        internal fun handleScheduledStop(context: Context) {
            val prefs = prefs(context)
            // Without an active run, for example after a reset or a failed start, no "off" is
            // sent.
            if (!prefs.getBoolean(PREF_MOTOR_SCHEDULE_ACTIVE, false)) {
                return
            }
            // If sending fails, the active flag stays set and no retry alarm is armed.
            val sent = sendMotorCommand(context, "off")
            if (sent) {
                prefs.edit()
                    .putBoolean(PREF_MOTOR_SCHEDULE_ACTIVE, false)
                    .remove(PREF_MOTOR_SCHEDULE_ACTIVE_STOP_AT_MS)
                    .apply()
                Log.i(TAG, "Scheduled motor stop sent.")
            } else {
                Log.w(TAG, "Scheduled motor stop could not be sent.")
            }
        }

        /**
         * The cloud is tried only when every local attempt fails, because || short-circuits.
         */
        private fun sendMotorCommand(context: Context, action: String): Boolean =
            sendLocalCommand(context, action) || sendCloudCommand(context, action)

        private fun sendLocalCommand(context: Context, action: String): Boolean {
            val rawUrl = MainActivity.getSavedLocalUrl(context).trim()
            // Only a saved address accepted by isLocalCleartextHttpUrl is used; otherwise the
            // cloud path is taken.
            if (rawUrl.isBlank() || !LocalNetworkUrls.isLocalCleartextHttpUrl(rawUrl)) {
                return false
            }
            val endpoint = appendPath(rawUrl, action)
            val cookie = MainActivity.getSavedLocalSessionCookie(context).trim()
            // A saved session cookie is tried first, and Basic credentials are used only if that
            // POST does not succeed.
            if (cookie.isNotBlank()) {
                if (post(
                        endpoint = endpoint,
                        headers = mapOf("Cookie" to cookie),
                        connectTimeout = LOCAL_CONNECT_TIMEOUT_MS,
                        readTimeout = LOCAL_READ_TIMEOUT_MS
                    )
                ) {
                    return true
                }
            }
            // The credential pairs are tried in order, and any stops at the first accepted POST.
            // NO_WRAP keeps line breaks out of the header value.
            return MainActivity.getLocalAuthCredentialsToTry(context).any { credentials ->
                val encoded = Base64.encodeToString(
                    "${credentials.username}:${credentials.password}".toByteArray(Charsets.UTF_8),
                    Base64.NO_WRAP
                )
                post(
                    endpoint = endpoint,
                    headers = mapOf("Authorization" to "Basic $encoded"),
                    connectTimeout = LOCAL_CONNECT_TIMEOUT_MS,
                    readTimeout = LOCAL_READ_TIMEOUT_MS
                )
            }
        }

        private fun sendCloudCommand(context: Context, action: String): Boolean {
            val token = MainActivity.getSavedCloudToken(context).trim()
            // A blank or expired token skips the cloud, so sendMotorCommand then reports failure.
            if (token.isBlank() || MainActivity.isCloudTokenExpired(context)) {
                return false
            }
            // The device id is sent as a URL-encoded query parameter only when one is saved.
            val deviceId = MainActivity.getSavedCloudDeviceId(context).trim()
            // An empty action is the start command.
            val endpoint = appendPath(
                MainActivity.CLOUD_BASE_URL,
                if (action == "") "api/mobile/motor/on" else "api/mobile/motor/off"
            ).let { rawEndpoint ->
                if (deviceId.isBlank()) {
                    rawEndpoint
                } else {
                    "$rawEndpoint?device_id=${URLEncoder.encode(deviceId, "UTF-8")}"
                }
            }
            return post(
                endpoint = endpoint,
                headers = mapOf(
                    "Authorization" to "Bearer $token",
                    "Content-Type" to "application/json"
                ),
                body = "{}",
                connectTimeout = CLOUD_CONNECT_TIMEOUT_MS,
                readTimeout = CLOUD_READ_TIMEOUT_MS
            )
        }

        /**
         * Returns true for any 2xx response or 409, and false for other codes or any exception;
         * the connection is always disconnected.
         */
        private fun post(
            endpoint: String,
            headers: Map<String, String>,
            connectTimeout: Int,
            readTimeout: Int,
            body: String? = null
        ): Boolean {
            var connection: HttpURLConnection? = null
            return try {
                connection = (URL(endpoint).openConnection() as HttpURLConnection).apply {
                    requestMethod = "POST"
                    this.connectTimeout = connectTimeout
                    this.readTimeout = readTimeout
                    // Redirects are not followed, so a 3xx response counts as failure.
                    instanceFollowRedirects = false
                    headers.forEach { (key, value) -> setRequestProperty(key, value) }
                    if (body != null) {
                        doOutput = true
                        outputStream.use { stream ->
                            stream.write(body.toByteArray(Charsets.UTF_8))
                        }
                    }
                }
                // Reading responseCode sends the request and waits within the read timeout.
                val code = connection.responseCode
                // Error responses have no input stream; read the error stream instead.
                val stream = if (code >= 400) connection.errorStream else connection.inputStream
                stream?.close()
                // A conflict means the motor is already in the requested state.
                code in 200..299 || code == HttpURLConnection.HTTP_CONFLICT
            } catch (exception: Exception) {
                Log.w(TAG, "Motor command POST failed: $endpoint", exception)
                false
            } finally {
                connection?.disconnect()
            }
        }

        private fun scheduleAlarm(
            context: Context,
            action: String,
            requestCode: Int,
            triggerAtMs: Long
        ) {
            val manager = alarmManager(context)
            // FLAG_UPDATE_CURRENT reuses the existing PendingIntent for this action and code, so
            // rescheduling replaces the earlier alarm instead of adding one.
            val operation = pendingIntent(
                context = context,
                action = action,
                requestCode = requestCode,
                flags = PendingIntent.FLAG_UPDATE_CURRENT
            )
            try {
                // On Android 12 and later, exact alarms are used only when the app may schedule
                // them; otherwise an inexact idle-allowed alarm is used.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && manager.canScheduleExactAlarms()) {
                    manager.setExactAndAllowWhileIdle(
                        AlarmManager.RTC_WAKEUP,
                        triggerAtMs,
                        operation
                    )
                } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                    // Before Android 12, exact alarms need no permission check.
                    manager.setExactAndAllowWhileIdle(
                        AlarmManager.RTC_WAKEUP,
                        triggerAtMs,
                        operation
                    )
                } else {
                    manager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMs, operation)
                }
            } catch (error: SecurityException) {
                // If the exact call is still refused, the same trigger time is set inexactly, so
                // the alarm is not lost.
                Log.w(TAG, "Exact motor schedule alarm denied; falling back to inexact alarm.", error)
                manager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMs, operation)
            }
        }

        private fun alarmManager(context: Context): AlarmManager =
            context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

        private fun pendingIntent(
            context: Context,
            action: String,
            requestCode: Int,
            flags: Int
        ): PendingIntent =
            PendingIntent.getBroadcast(
                context,
                requestCode,
                Intent(context, MotorScheduleReceiver::class.java).setAction(action),
                PendingIntent.FLAG_IMMUTABLE or flags
            )

        /**
         * Looks up an existing PendingIntent without creating one, so cancelling never leaves a
         * new one behind.
         */
        private fun pendingIntentOrNull(
            context: Context,
            action: String,
            requestCode: Int
        ): PendingIntent? =
            PendingIntent.getBroadcast(
                context,
                requestCode,
                Intent(context, MotorScheduleReceiver::class.java).setAction(action),
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_NO_CREATE
            )

        private fun readConfig(context: Context): MotorScheduleConfig {
            val prefs = prefs(context)
            // A default of -1 falls outside 0..1439, so a missing key becomes null the same way an
            // invalid value does.
            val start = prefs.getInt(PREF_MOTOR_SCHEDULE_START_MINUTE, -1)
                .takeIf { it in 0..1439 }
            val stop = prefs.getInt(PREF_MOTOR_SCHEDULE_STOP_MINUTE, -1)
                .takeIf { it in 0..1439 }
            // The duration is clamped, so 0 becomes 1 and 500 becomes 240.
            return MotorScheduleConfig(
                enabled = prefs.getBoolean(PREF_MOTOR_SCHEDULE_ENABLED, false),
                startMinute = start,
                stopMinute = stop,
                defaultDurationMinutes = prefs.getInt(
                    PREF_MOTOR_SCHEDULE_DEFAULT_DURATION_MINUTES,
                    DEFAULT_MOTOR_SCHEDULE_DURATION_MINUTES
                ).coerceIn(1, 240)
            )
        }

        private fun appendPath(baseUrl: String, path: String): String =
            baseUrl.trim().trimEnd('/') + "/" + path

        /**
         * Every helper reads and writes this one private preferences file, so all state here is
         * shared through it.
         */
        private fun prefs(context: Context): SharedPreferences =
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }
}
