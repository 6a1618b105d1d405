package com.bririra.app

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PumpTest {
    @get:Rule
    val env = StubEnvironment()

    @Test
    fun startAndStopThroughTheLocalController() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val pumpText = { activity.binding.pumpValue.text.toString() }
        // The label must first settle on off, so the later on can only come from the click.
        waitUntil { pumpText() == activity.getString(R.string.dashboard_pump_off) }

        activity.binding.actionOnButton.performClick()
        waitUntil { env.controller.pumpOn && pumpText() == activity.getString(R.string.dashboard_pump_on) }

        activity.binding.actionOffButton.performClick()
        waitUntil { !env.controller.pumpOn && pumpText() == activity.getString(R.string.dashboard_pump_off) }
        // No cloud request names the motor, so both commands reached the controller directly.
        assertTrue(env.cloud.requests.none { it.contains("motor") })
    }

    @Test
    fun startGoesThroughTheCloudWhileTheControllerIsDown() {
        env.signIn()
        // The session is signed in and the controller is down, so the cloud's relayMotor cannot
        // reach it. It queues the command and answers 202 with a message that begins with this
        // snackbar text.
        env.controller.stop()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        activity.binding.actionOnButton.performClick()
        waitUntil { snackbarTexts(activity).any { it.startsWith("Pump on command queued") } }
        // Exactly one "on" stays queued, because the cloud drains the queue only when it reads a
        // running controller.
        assertEquals(listOf("on"), env.cloud.relayQueue.toList())
    }

    @Test
    fun theFirstRefreshAfterACommandDecidesThePumpState() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val pumpText = { activity.binding.pumpValue.text.toString() }
        waitUntil { !activity.refreshInFlight && pumpText() == activity.getString(R.string.dashboard_pump_off) }

        // The controller stops the pump by itself right after the start; the main looper is not idled meanwhile.
        activity.binding.actionOnButton.performClick()
        val deadline = System.currentTimeMillis() + 10_000L
        // Plain sleeps, not waitUntil, so the main looper is not idled and the app can see the
        // flip back to off only through its next refresh.
        while (!env.controller.pumpOn && System.currentTimeMillis() < deadline) Thread.sleep(10)
        env.controller.pumpOn = false

        waitUntil { "Pump started" in snackbarTexts(activity) && !activity.refreshInFlight }
        // The label shows off, following the refresh rather than the on the command asked for.
        assertEquals(activity.getString(R.string.dashboard_pump_off), pumpText())
        assertTrue(activity.binding.actionOnButton.isEnabled)
    }
}
