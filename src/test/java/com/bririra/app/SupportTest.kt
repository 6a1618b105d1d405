package com.bririra.app

import android.content.ClipboardManager
import android.content.Intent
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SupportTest {
    @get:Rule
    val env = StubEnvironment()

    @Test
    fun supportEmailNamesTheDeviceAndTheCurrentAlerts() {
        // Two alerts the cloud stand-in raises from what it reads: a low level and a sensor fault.
        env.controller.levelPercent = 5.0
        // Under the default preferences, 5% is below the low threshold of 20, and sensor_ok false
        // with system alerts on raises sensor_fault. The pump is off, so there is no dry run, and
        // 5 is not above 95, which leaves exactly two alerts.
        env.controller.sensorOk = false
        env.signIn()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Waits for both sources, the local controller read and the two cloud alerts, because the
        // email body needs data from each.
        waitUntil { activity.localState?.reachable == true && activity.currentCloudAlerts().size == 2 }

        activity.binding.criticalAlertReportButton.performClick()

        // The click starts a mailto ACTION_SENDTO intent, which Robolectric records instead of
        // launching.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, intent.action)
        assertEquals("mailto", intent.data?.scheme)
        assertEquals(activity.getString(R.string.local_support_email), intent.data?.schemeSpecificPart)
        assertEquals(activity.getString(R.string.local_support_subject), intent.getStringExtra(Intent.EXTRA_SUBJECT))
        val body = intent.getStringExtra(Intent.EXTRA_TEXT).orEmpty()
        assertTrue(body, body.contains(env.controller.deviceId) && body.contains(env.controller.firmwareVersion))
        val titles = listOf(R.string.cloud_alert_low_threshold_triggered, R.string.cloud_alert_title_sensor_fault)
        assertTrue(body, titles.all { body.contains(activity.getString(it)) })
    }

    @Test
    fun controllerDownAndSignedOutHasNoDeviceIdToCopy() {
        // The controller is stopped before the activity exists and nobody signs in, so neither a
        // local read nor a cloud session can supply a device id.
        env.controller.stop()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitUntil { activity.localState != null && !activity.refreshInFlight }
        assertEquals(View.VISIBLE, activity.binding.customerSupportCard.visibility)
        assertEquals(activity.getString(R.string.customer_support_local_issue_title), activity.binding.customerSupportTitle.text.toString())

        activity.binding.customerSupportSecondaryButton.performClick()

        assertEquals(activity.getString(R.string.customer_support_no_device_id), snackbarTexts(activity).first())
        // An empty clipboard shows that the button copied nothing.
        assertFalse(activity.getSystemService(ClipboardManager::class.java).hasPrimaryClip())
    }
}
