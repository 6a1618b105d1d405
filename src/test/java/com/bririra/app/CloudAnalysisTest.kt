/*
 * Robolectric tests for the cloud analysis panel, fed timestamped readings through a signed-in
 * StubEnvironment. They cover the seven-day daily use, the peak and lowest days and the chart
 * points. They check that a late result for an older request or for another range is dropped, and
 * that a line chart whose last value is missing still draws its line and fill. They also cover the
 * electricity bill worked out from pump runtime, and the critical empty-soon insight when the
 * level keeps falling.
 */
package com.bririra.app

import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.concurrent.atomic.AtomicReference

@RunWith(RobolectricTestRunner::class)
class CloudAnalysisTest {
    @get:Rule
    val env = StubEnvironment()
    /**
     * One hour in milliseconds, the unit of every time offset below.
     */
    private val hour = 3_600_000L

    @Before
    fun setUp() {
        env.signIn()
    }

    /**
     * Records the controller's state with the level and pump flag overridden, stamped at atMs.
     */
    private fun feed(atMs: Long, level: Double, pumpOn: Boolean = false) =
        env.cloud.record(env.controller.stateJson().put("level_percent", level).put("pump_on", pumpOn), atMs)

    private fun launch(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * Reads the chart's private values list by reflection, so tests can compare the plotted
     * points.
     */
    @Suppress("UNCHECKED_CAST")
    private fun points(chart: DashboardChartView): List<Float?> =
        DashboardChartView::class.java.getDeclaredField("values").apply { isAccessible = true }.get(chart) as List<Float?>

    @Test
    fun sevenDayViewShowsDailyUseAndPeakDayFromReadings() {
        env.controller.stop() // only the fed readings: 1000 L tank
        // Today's midnight minus 12 hours falls within yesterday, so startOfDay of it gives
        // yesterday's midnight. The same step from there gives the midnight of the day before.
        val yesterday = CloudAnalysisRenderData.startOfDay(CloudAnalysisRenderData.startOfDay(System.currentTimeMillis()) - 12 * hour)
        val dayBefore = CloudAnalysisRenderData.startOfDay(yesterday - 12 * hour)
        // With a 1000 L tank, a 30-point fall is 300 L and a 20-point fall is 200 L. The average
        // daily use is (300 + 200) / 2 = 250 L.
        feed(dayBefore + 8 * hour, 90.0)
        feed(dayBefore + 12 * hour, 70.0)
        feed(dayBefore + 18 * hour, 60.0) // 300 L that day
        feed(yesterday + 6 * hour, 100.0)
        feed(yesterday + 12 * hour, 85.0)
        feed(yesterday + 18 * hour, 80.0) // 200 L that day
        val activity = launch()
        val binding = activity.binding
        waitUntil { binding.cloudAverageDailyUsageValue.text.toString() == "250 L" }

        assertEquals(activity.getString(R.string.cloud_range_last_days, 7), binding.cloudRangeValue.text.toString())
        assertEquals(true, binding.cloudPeakUsageDayValue.text.endsWith("300 L"))
        assertEquals(true, binding.cloudLowestUsageDayValue.text.endsWith("200 L"))
        // Days with no use plot as null; dropping them leaves the two fed days, oldest first.
        assertEquals(listOf(300f, 200f), points(binding.cloudDailyUseChart).filterNotNull())
        assertEquals(listOf(90f, 70f, 60f, 100f, 85f, 80f), points(binding.cloudTankTrendChart))
        assertEquals("-10%", binding.cloudTrendMetricValue.text.toString())

        binding.cloudAnalysis1DayButton.performClick()
        waitUntil { binding.cloudRangeValue.text.toString() == activity.getString(R.string.cloud_analysis_1_day) }
    }

    @Test
    fun renderForAnOlderRequestOrALeftRangeIsDropped() {
        val activity = launch()
        val status = activity.binding.cloudSyncStatusValue
        waitUntil { activity.binding.cloudRangeValue.text.toString() == activity.getString(R.string.cloud_range_last_days, 7) }
        val shown = status.text.toString()
        val range = activity.currentCloudAnalysisRange()
        // latest is the timestamp of the newest render request. A result is applied only if it
        // carries this timestamp and the current range.
        val latest = activity.cloudAnalysisRenderTimestamp
        fun deliver(timestamp: Long, forRange: MainActivity.CloudAnalysisRange) = MainActivityCloudAnalysisResultClosure.applyResult(
            activity, timestamp, forRange, false, AtomicReference(null), MainActivity.ServiceCardState.UNAVAILABLE, "late answer"
        )

        // An older timestamp for the same range is ignored, and so is the current timestamp paired
        // with a 30-day range. Only the third call, matching both, replaces the status text.
        deliver(latest - 1, range)
        assertEquals(shown, status.text.toString())
        deliver(latest, MainActivity.CloudAnalysisRange(days = 30))
        assertEquals(shown, status.text.toString())
        deliver(latest, range)
        assertEquals("late answer", status.text.toString())
    }

    @Test
    fun lineChartWhoseLatestReadingIsMissingStillDrawsLineAndFill() {
        val chart = DashboardChartView(env.context)
        chart.layout(0, 0, 400, 200)
        // The newest value is null, so only two real points remain to draw.
        chart.setChart(DashboardChartView.ChartStyle.LINE, listOf(40f, 60f, null), minValue = 0f, maxValue = 100f)
        val canvas = Canvas(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888))
        chart.draw(canvas)
        // Two painted paths are expected: the line and its fill.
        assertEquals(2, shadowOf(canvas).pathPaintHistoryCount)
    }

    @Test
    fun twoHoursADayForAWeekAt750WattsCosts89Point25() {
        val now = System.currentTimeMillis()
        // Each day the pump runs from 5 h to 3 h before now, which is 2 h a day over 7 days, or 14
        // h. At 750 W that is 10.5 kWh, and at 8.5 per kWh the bill is 89.25.
        for (day in 0..6L) {
            feed(now - day * 24 * hour - 5 * hour, 40.0, pumpOn = true)
            feed(now - day * 24 * hour - 3 * hour, 60.0, pumpOn = false)
        }
        val activity = launch()
        activity.binding.enterElectricityDetailsButton.performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The first two EditTexts in the dialog are taken as power and price, in that order.
        val (power, price) = viewsOf<EditText>(dialog.window!!.decorView)
        power.setText("750")
        price.setText("8.5")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        waitUntil { activity.binding.cloudElectricityBillValue.text.toString() == "89.25" }
        assertEquals("10.5 kWh", activity.binding.cloudElectricityUnitsValue.text.toString())
        assertEquals("14 h", activity.binding.cloudElectricityRuntimeValue.text.toString())
    }

    @Test
    fun levelFallingToTenPercentShowsEmptySoon() {
        val now = System.currentTimeMillis()
        // The readings fall from 50 to 30 to 20 over three hours toward a live level of 10
        // percent, and the test expects the critical priority with the empty-soon insight listed
        // first.
        feed(now - 3 * hour, 50.0)
        feed(now - 2 * hour, 30.0)
        feed(now - hour, 20.0)
        env.controller.levelPercent = 10.0
        val activity = launch()
        val critical = activity.getString(R.string.cloud_ai_priority_critical)
        // The priority pill changing is the sign that the insight list has been rendered before
        // its first child is read.
        waitUntil { activity.binding.cloudHeroPriorityPill.text.toString() == critical }

        val first = activity.binding.cloudHeroInsightList.getChildAt(0) as TextView
        assertEquals(activity.getString(R.string.cloud_ai_summary_empty_soon_title), first.text.toString())
        assertEquals(activity.getString(R.string.dashboard_insight_low_water_reason), activity.binding.cloudHeroWhyValue.text.toString())
    }
}
