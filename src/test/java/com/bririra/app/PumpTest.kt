package com.bririra.app

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.snackbar.SnackbarContentLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PumpTest {
    private lateinit var env: StubEnvironment

    @Before
    fun setUp() {
        env = StubEnvironment().start()
    }

    @After
    fun tearDown() {
        env.stop()
    }

    @Test
    fun startAndStopThroughTheLocalController() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val pumpText = { activity.binding.pumpValue.text.toString() }
        waitUntil { pumpText() == activity.getString(R.string.dashboard_pump_off) }

        activity.binding.actionOnButton.performClick()
        waitUntil { env.controller.pumpOn && pumpText() == activity.getString(R.string.dashboard_pump_on) }

        activity.binding.actionOffButton.performClick()
        waitUntil { !env.controller.pumpOn && pumpText() == activity.getString(R.string.dashboard_pump_off) }
        assertTrue(env.cloud.requests.none { it.contains("motor") })
    }

    @Test
    fun startGoesThroughTheCloudWhileTheControllerIsDown() {
        env.signIn()
        env.controller.stop()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        activity.binding.actionOnButton.performClick()
        waitUntil { snackbarTexts(activity).any { it.startsWith("Pump on command queued") } }
        assertEquals(listOf("on"), env.cloud.relayQueue.toList())
    }

    private fun snackbarTexts(activity: MainActivity): List<String> {
        val texts = mutableListOf<String>()
        fun walk(view: View) {
            if (view is SnackbarContentLayout) {
                texts += view.findViewById<TextView>(com.google.android.material.R.id.snackbar_text).text.toString()
            }
            if (view is ViewGroup) (0 until view.childCount).forEach { walk(view.getChildAt(it)) }
        }
        walk(activity.window.decorView)
        return texts
    }
}
