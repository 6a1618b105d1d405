/*
 * Launches MainActivity against a local controller stub and the stub cloud and checks how level,
 * pump state and status text are merged from the two sources. Tests wait until refreshInFlight
 * drops before reading bound views, and some adjust activity fields such as lastGoodLocalAtMs and
 * read localFailureStreak to step through failure timing without real delays. Cases covered are a
 * local-only dashboard, a short versus long loss of the controller, the cloud relay queue while
 * the controller is down, and a controller that refuses the saved credentials.
 */
package com.bririra.app

import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DashboardTest {
    @get:Rule
    val env = StubEnvironment()

    /**
     * setup() runs create, start and resume, so the first refresh begins as in normal use.
     */
    private fun launch(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    @Test
    fun dashboardShowsControllerLevelAndPumpAfterStart() {
        env.controller.levelPercent = 42.0
        env.controller.pumpOn = true
        val activity = launch()
        // Both conditions are needed so views are not read halfway through a refresh.
        waitUntil { !activity.refreshInFlight && activity.binding.levelValue.text.toString() == "42%" }

        val binding = activity.binding
        assertEquals(activity.getString(R.string.dashboard_pump_on), binding.pumpValue.text.toString())
        assertEquals("420 L", binding.levelVolumeValue.text.toString())
        assertEquals(activity.getString(R.string.merged_dashboard_local_only), binding.statusMessage.text.toString())
        // With the pump on, the On action is disabled and only Off can be pressed.
        assertFalse(binding.actionOnButton.isEnabled)
        assertTrue(binding.actionOffButton.isEnabled)
        // The controller stub logged a login, so the dashboard authenticated before reading state.
        assertTrue(env.controller.requests.contains("POST login"))
    }

    @Test
    fun briefDropKeepsLocalValuesLongerDropShowsCloudValues() {
        env.controller.levelPercent = 30.0
        env.signIn()
        val activity = launch()
        val binding = activity.binding
        waitUntil { !activity.refreshInFlight && binding.levelValue.text.toString() == "30%" }
        // Signed in with a reachable controller, the status names local data with the cloud
        // alongside.
        assertEquals(activity.getString(R.string.merged_dashboard_local_with_cloud), binding.statusMessage.text.toString())

        // The phone loses the controller; the device still reports a newer level to the cloud over its own uplink.
        env.controller.stop()
        // The cloud gets a state of 65% with the pump on, unlike the local 30% with the pump off,
        // so the shown values reveal which source is used.
        env.cloud.record(env.controller.stateJson().put("level_percent", 65.0).put("pump_on", true))

        activity.refreshStatuses()
        // After one failed local read the streak is 1; the old local values stay and the status
        // says it is reconnecting.
        waitUntil { !activity.refreshInFlight && activity.localFailureStreak == 1 }
        assertEquals("30%", binding.levelValue.text.toString())
        assertEquals(activity.getString(R.string.dashboard_pump_off), binding.pumpValue.text.toString())
        assertEquals(activity.getString(R.string.merged_dashboard_reconnecting_signed_in), binding.statusMessage.text.toString())

        // The drop has now lasted two minutes.
        activity.lastGoodLocalAtMs -= 120_000L
        // With the last good local read moved back 120,000 ms, the next failure counts as a long
        // drop and the cloud values of 65% and pump on take over, with the header naming the cloud
        // fallback.
        activity.refreshStatuses()
        waitUntil { !activity.refreshInFlight && activity.localFailureStreak == 2 }
        assertEquals("65%", binding.levelValue.text.toString())
        assertEquals(activity.getString(R.string.dashboard_pump_on), binding.pumpValue.text.toString())
        assertEquals(activity.getString(R.string.merged_dashboard_cloud_fallback), binding.statusMessage.text.toString())
        assertEquals(activity.getString(R.string.dashboard_source_status_cloud_fallback), binding.headerStatusValue.text.toString())
    }

    @Test
    fun relayQueueShowsTheQueuedCommandUntilTheControllerIsBack() {
        env.signIn()
        val activity = launch()
        val binding = activity.binding
        waitUntil { !activity.refreshInFlight && binding.levelValue.text.toString() == "50%" }
        // The queue starts empty; the port is kept so the controller can come back at the address
        // the app already saved.
        assertEquals("Relay queue: 0 waiting", binding.cloudRelayQueueValue.text.toString())
        val port = env.controller.port
        env.controller.stop()

        // With the controller stopped, the On command cannot go direct and lands in the cloud
        // relay queue.
        binding.actionOnButton.performClick()
        waitUntil { !activity.refreshInFlight && binding.cloudRelayQueueValue.text.toString() != "Relay queue: 0 waiting" }
        assertEquals("Relay queue: 1 waiting · On", binding.cloudRelayQueueValue.text.toString())
        assertEquals("Home status: Offline", binding.cloudHomeStatusValue.text.toString())
        // The audit container starts with its heading, then one line per operator action beginning
        // with the user and command.
        val activity0 = viewsOf<TextView>(binding.cloudAuditContainer).map { it.text.toString() }
        assertEquals(activity.getString(R.string.cloud_recent_operator_activity), activity0[0])
        assertTrue(activity0[1].startsWith("owner · On · "))

        // Restarting on the same port and refreshing lets the queued On reach the controller,
        // which empties the queue and turns the pump on.
        env.controller.start(port)
        activity.refreshStatuses()
        waitUntil { !activity.refreshInFlight && binding.cloudRelayQueueValue.text.toString() == "Relay queue: 0 waiting" }
        assertTrue(env.controller.pumpOn)
        assertEquals("Home status: Live", binding.cloudHomeStatusValue.text.toString())
        assertEquals("Registered devices: 1 in this account", binding.cloudRegisteredDevicesValue.text.toString())
    }

    @Test
    fun refusedCredentialsShowTheSignInStateNotAnOfflineController() {
        // The controller now refuses the credentials the app holds.
        env.controller.password = "changed"
        val activity = launch()
        val binding = activity.binding
        waitUntil { !activity.refreshInFlight && binding.lastCheckedValue.visibility == android.view.View.VISIBLE }

        // A refused login is shown as a sign-in problem with recovery hints, and the offline
        // snackbar is not shown.
        assertEquals(activity.getString(R.string.status_auth), binding.statusMessage.text.toString())
        assertEquals(activity.getString(R.string.local_auth_needed_hint), binding.actionHintValue.text.toString())
        assertEquals(activity.getString(R.string.local_auth_rejected_recovery_hint), binding.suggestionValue.text.toString())
        assertFalse(activity.getString(R.string.local_offline_hint) in snackbarTexts(activity))
    }
}
