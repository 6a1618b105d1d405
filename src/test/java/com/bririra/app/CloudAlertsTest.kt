/*
 * Robolectric tests for cloud alerts, built on a dry-run scenario in StubEnvironment. One checks
 * that a dry run posts exactly one notification, shows a badge of 1 and shows the critical card,
 * and that a later refresh with the same alert set posts nothing new. The other checks that the
 * warning filter hides the dry-run alert and that the all filter shows it again.
 */
package com.bririra.app

import android.app.Notification
import android.app.NotificationManager
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CloudAlertsTest {
    @get:Rule
    val env = StubEnvironment()

    /** The pump runs while the level stays put: the cloud holds a dry run; the app shows it after its first refresh. */
    private fun launchDuringDryRun(): MainActivity {
        env.controller.pumpOn = true
        // The readings are recorded before signing in, so the cloud already reports the dry run on
        // the app's first refresh.
        repeat(env.cloud.dryRunReadings) { env.cloud.record(env.controller.stateJson()) }
        env.signIn()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val dryRun = activity.getString(R.string.cloud_alert_dry_run_active)
        waitUntil { alertTexts(activity).any { it.startsWith(dryRun) } }
        return activity
    }

    private fun alertTexts(activity: MainActivity): List<String> =
        (0 until activity.binding.cloudActiveAlertsContainer.childCount)
            .map { (activity.binding.cloudActiveAlertsContainer.getChildAt(it) as TextView).text.toString() }

    /**
     * Counting state fetches lets a test tell when a further refresh has reached the stub cloud.
     */
    private fun stateRequests() = env.cloud.requests.count { it == "GET api/mobile/device/state" }

    @Test
    fun dryRunNotifiesOncePerAlertSet() {
        val activity = launchDuringDryRun()
        val manager = activity.getSystemService(NotificationManager::class.java)
        val notifications = shadowOf(manager)

        assertEquals(1, notifications.allNotifications.size)
        assertEquals(
            activity.getString(R.string.notification_dry_run_message),
            notifications.allNotifications.single().extras.getCharSequence(Notification.EXTRA_TEXT).toString(),
        )
        assertEquals(View.VISIBLE, activity.binding.notificationBadgeValue.visibility)
        assertEquals("1", activity.binding.notificationBadgeValue.text.toString())
        assertEquals(View.VISIBLE, activity.binding.criticalAlertCard.visibility)
        assertEquals(
            activity.getString(R.string.dashboard_critical_dry_run_running_title),
            activity.binding.criticalAlertTitle.text.toString(),
        )

        // With the notifications cleared first, any notification found afterwards must come from
        // the next refresh.
        manager.cancelAll()
        val before = stateRequests()
        activity.refreshStatuses()
        // The test waits for a new state request and also for refreshInFlight to be false, so the
        // refresh has finished and not just started.
        waitUntil { stateRequests() > before && !activity.refreshInFlight }

        assertEquals(0, notifications.allNotifications.size)
    }

    @Test
    fun warningFilterHidesTheDangerAlert() {
        val activity = launchDuringDryRun()

        // The dry-run alert is not a warning, so the warning filter leaves only the
        // no-warning-alerts line.
        activity.binding.cloudAlertFilterWarningButton.performClick()

        assertEquals(listOf(activity.getString(R.string.cloud_no_warning_alerts)), alertTexts(activity))
        activity.binding.cloudAlertFilterAllButton.performClick()
        assertEquals(1, alertTexts(activity).size)
    }
}
