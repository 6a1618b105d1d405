/*
 * Robolectric tests for cloud alert thresholds, run in a StubEnvironment with a signed-in user.
 * One test saves low and overflow thresholds from the dashboard, then checks that the stub cloud
 * stored them and that the snackbar, summary and match list update. The other opens the tank-level
 * threshold dialog from the settings list and checks that a low value above the overflow value is
 * refused without any request. Both start through launchAfterFirstRefresh, which waits for the
 * first refresh to render.
 */
package com.bririra.app

import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AlertPreferencesTest {
    @get:Rule
    val env = StubEnvironment()

    @Before
    fun setUp() {
        env.signIn()
    }

    private fun launchAfterFirstRefresh(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // A non-blank summary is the sign that the first refresh has rendered the dashboard.
        waitUntil { activity.binding.cloudAlertPreferencesSummaryValue.text.isNotBlank() }
        return activity
    }

    @Test
    fun savedThresholdsComeBackWithTheLowLevelMatch() {
        // At 25 percent, the list first shows no matches. Once the low threshold is 30, 25 falls
        // below it, giving one low-threshold match.
        env.controller.levelPercent = 25.0
        val activity = launchAfterFirstRefresh()
        val matches = activity.binding.cloudAlertPreferenceMatchesContainer
        assertEquals(listOf(activity.getString(R.string.cloud_alert_preferences_no_matches)), texts(matches))

        activity.binding.cloudLowThresholdInput.setText("30")
        activity.binding.cloudOverflowThresholdInput.setText("90")
        activity.binding.cloudSaveAlertPreferencesButton.performClick()

        // The save reaches the stub cloud asynchronously, so the test polls the stored preferences
        // for this device id.
        waitUntil { env.cloud.alertPreferences[env.cloud.deviceId]?.optInt("low_threshold") == 30 }
        assertEquals(90, env.cloud.alertPreferences.getValue(env.cloud.deviceId).optInt("overflow_threshold"))
        waitUntil { snackbarTexts(activity).contains(activity.getString(R.string.cloud_alert_preferences_saved)) }
        val summary = activity.getString(R.string.cloud_alert_preferences_threshold_summary, 30, 90)
        waitUntil { activity.binding.cloudAlertPreferencesSummaryValue.text.toString() == summary }
        // Two lines are expected: the match count, here 1, followed by the low-threshold detail.
        waitUntil { texts(matches).size == 2 }
        assertEquals(
            listOf(
                activity.getString(R.string.cloud_alert_preferences_match_count, 1),
                activity.getString(R.string.cloud_alert_low_threshold_detail),
            ),
            texts(matches),
        )
    }

    @Test
    fun settingsDialogRefusesLowAboveOverflow() {
        val activity = launchAfterFirstRefresh()
        val settings = viewsOf<Button>(activity.binding.cloudActionsContainer)
            .first { it.text == activity.getString(R.string.dashboard_action_settings) }
        settings.performClick()
        val hub = ShadowDialog.getLatestDialog() as AlertDialog
        val items = (0 until hub.listView.adapter.count).map { hub.listView.adapter.getItem(it).toString() }
        // The item is found by its text, so the test does not depend on the order of the list.
        hub.listView.performItemClick(null, items.indexOf(activity.getString(R.string.settings_tank_level_threshold)), 0L)
        // This is an identity check: it waits until a new dialog, the threshold one, has replaced
        // the list as the latest dialog.
        waitUntil { ShadowDialog.getLatestDialog() !== hub }

        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Inputs are keyed by their hint text, so the label strings pick out the low and overflow
        // fields.
        val inputs = viewsOf<EditText>(dialog.window!!.decorView).associateBy { it.hint.toString() }
        // 95 low against 90 overflow puts the low threshold above the overflow threshold.
        inputs.getValue(activity.getString(R.string.cloud_alert_low_threshold_label)).setText("95")
        inputs.getValue(activity.getString(R.string.cloud_alert_overflow_threshold_label)).setText("90")
        viewsOf<Button>(dialog.window!!.decorView)
            .first { it.text == activity.getString(R.string.cloud_alert_preferences_save) }
            .performClick()

        waitUntil { snackbarTexts(activity).contains(activity.getString(R.string.cloud_alert_preferences_invalid)) }
        // After the refusal, the dialog stays open and no alert-preferences request was sent.
        assertTrue(dialog.isShowing)
        assertFalse(env.cloud.requests.any { it.endsWith("api/mobile/device/alert-preferences") })
    }
}

/**
 * Every child of the container must be a TextView; any other child makes the cast throw.
 */
private fun texts(container: ViewGroup): List<String> =
    (0 until container.childCount).map { (container.getChildAt(it) as TextView).text.toString() }
