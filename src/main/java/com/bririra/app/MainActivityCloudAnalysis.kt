/*
 * Renders the dashboard's cloud analysis section. It covers range selection, four charts with
 * one-line insights, key figures, a summary of findings, savings against the previous period, and
 * an electricity cost estimate. renderCloudAnalysis works out the service-card state and status
 * text. It then builds CloudAnalysisRenderData on a background thread and hands it, with that
 * state, to a runnable posted to the UI thread. applyCloudAnalysis fills the charts and figures
 * and then calls the hero summary, savings and electricity card helpers in that order. Range
 * buttons and the custom-date dialog store selectedCloudAnalysisRange and call refreshStatuses.
 * Pump power and unit price are kept in shared preferences as strings and read back on each
 * render.
 */
package com.bririra.app

import android.graphics.Typeface
import android.text.InputType
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bririra.app.CloudAnalysisRenderData.Finding
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.atomic.AtomicReference
import kotlin.concurrent.thread

// Cloud analysis: ranges, charts, key figures, summary, savings and the electricity estimate.

private const val PREF_PUMP_POWER_WATTS = "pref_electricity_pump_power_watts"
/**
 * Both values are stored as strings written by formatCloudNumber and parsed back by pumpKilowatts
 * and pricePerUnit.
 */
private const val PREF_PRICE_PER_UNIT = "pref_electricity_price_per_unit"

/**
 * Collapsing only hides the content and changes the button label. Expanding also schedules the
 * scroll.
 */
fun MainActivity.setCloudAnalysisExpanded(expanded: Boolean) {
    binding.cloudAnalysisContent.visibility = if (expanded) View.VISIBLE else View.GONE
    binding.toggleCloudAnalysisButton.setText(if (expanded) R.string.hide_ai_analysis else R.string.see_more_ai_analysis)
    if (expanded) {
        expandCloudAnalysisAndScroll()
    }
}

fun MainActivity.expandCloudAnalysisAndScroll() {
    // The listener is attached to the content view, whose new layout is only ready at the next
    // pre-draw after it becomes visible.
    binding.cloudAnalysisContent.viewTreeObserver.addOnPreDrawListener(
        MainActivityExpandCloudAnalysisAndScrollClosure(binding.cloudAnalysisContent, this)
    )
}

fun MainActivity.scrollToView(view: View) {
    val scrollView = binding.dashboardScrollView
    // offset adds each view's top within its parent while walking up to the scroll view. A view 40
    // px down a card whose top is 300 px inside the scroll view's child gives 340.
    var offset = 0
    var current: View? = view
    while (current != null && current != scrollView) {
        offset += current.top
        current = current.parent as? View
    }
    scrollView.smoothScrollTo(0, offset)
}

fun MainActivity.setupCloudAnalysisRangeToggle() {
    // The checked button is restored from the kept range before the listeners are attached.
    binding.cloudAnalysisDaysToggle.check(cloudAnalysisButtonId(selectedCloudAnalysisRange))
    binding.cloudAnalysis1DayButton.setOnClickListener { selectCloudAnalysisRange(MainActivity.CloudAnalysisRange(days = 1)) }
    binding.cloudAnalysis7DayButton.setOnClickListener { selectCloudAnalysisRange(MainActivity.CloudAnalysisRange(days = 7)) }
    binding.cloudAnalysis30DayButton.setOnClickListener { selectCloudAnalysisRange(MainActivity.CloudAnalysisRange(days = 30)) }
    // The custom button does not change the range itself. Only a valid save in the dialog does.
    binding.cloudAnalysisCustomButton.setOnClickListener { showCustomCloudAnalysisRangeDialog() }
}

/**
 * Custom is tested first, so a custom range of 1 or 30 days still checks the custom button. Any
 * other non-custom length falls back to the 7-day button.
 */
private fun MainActivity.cloudAnalysisButtonId(range: MainActivity.CloudAnalysisRange): Int = when {
    range.isCustom -> binding.cloudAnalysisCustomButton.id
    range.days == 1 -> binding.cloudAnalysis1DayButton.id
    range.days == 30 -> binding.cloudAnalysis30DayButton.id
    else -> binding.cloudAnalysis7DayButton.id
}

private fun MainActivity.selectCloudAnalysisRange(range: MainActivity.CloudAnalysisRange) {
    // The range is stored before refreshStatuses so that the refresh reads the new value.
    selectedCloudAnalysisRange = range
    binding.cloudAnalysisDaysToggle.check(cloudAnalysisButtonId(range))
    refreshStatuses()
}

private fun MainActivity.showCustomCloudAnalysisRangeDialog() {
    // The toggle checked the custom button on click; it follows the kept range until a custom one is picked.
    binding.cloudAnalysisDaysToggle.check(cloudAnalysisButtonId(selectedCloudAnalysisRange))
    // Strict parsing rejects impossible days and months instead of rolling them into the next
    // month.
    val format = SimpleDateFormat("yyyy-MM-dd", Locale.US).apply { isLenient = false }
    // The fields start from the bounds of the current range, so reopening the dialog shows the
    // last choice.
    val (startMs, endMs) = CloudAnalysisRenderData.bounds(selectedCloudAnalysisRange, System.currentTimeMillis())
    val startInput = TextInputEditText(this).apply { setText(format.format(Date(startMs))) }
    val endInput = TextInputEditText(this).apply { setText(format.format(Date(endMs))) }
    val container = LinearLayout(this).apply {
        orientation = LinearLayout.VERTICAL
        setPadding(48, 24, 48, 0)
        listOf(startInput, endInput).forEach { input ->
            input.inputType = InputType.TYPE_CLASS_DATETIME or InputType.TYPE_DATETIME_VARIATION_DATE
            addView(TextInputLayout(context).apply {
                // The hint shows the expected pattern, yyyy-MM-dd.
                hint = format.toPattern()
                addView(input)
            })
        }
    }
    MaterialAlertDialogBuilder(this)
        .setTitle(R.string.cloud_analysis_custom_title)
        .setView(container)
        .setNegativeButton(R.string.cancel, null)
        .setPositiveButton(R.string.save) { _, _ ->
            val start = runCatching { format.parse(startInput.text.toString().trim()) }.getOrNull()
            // runCatching turns a parse failure into null, which the check below rejects.
            val end = runCatching { format.parse(endInput.text.toString().trim()) }.getOrNull()
            // An end equal to the start is allowed and means a one-day range. An end before the
            // start is refused, and the kept range stays.
            if (start == null || end == null || end.before(start)) {
                Snackbar.make(binding.root, R.string.cloud_analysis_custom_invalid, Snackbar.LENGTH_LONG).show()
                return@setPositiveButton
            }
            // Whole days between the two parsed day starts, plus one so that both ends count. The
            // same day gives 1; an end six days after the start gives 7.
            val days = ((end.time - start.time) / 86_400_000L).toInt() + 1
            // The end bound is moved to the last millisecond of the end day, so readings from that
            // day are included.
            selectCloudAnalysisRange(
                MainActivity.CloudAnalysisRange(
                    days = days,
                    customStartMs = start.time,
                    customEndMs = end.time + 86_400_000L - 1L,
                )
            )
        }
        .show()
}

fun MainActivity.showElectricityDetailsDialog() {
    val prefs = MainActivity.prefs(this)
    val powerInput = TextInputEditText(this).apply {
        inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        // Prefilled with the saved strings, or empty when nothing was saved.
        setText(prefs.getString(PREF_PUMP_POWER_WATTS, "").orEmpty())
    }
    val priceInput = TextInputEditText(this).apply {
        inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        setText(prefs.getString(PREF_PRICE_PER_UNIT, "").orEmpty())
    }
    val container = LinearLayout(this).apply {
        orientation = LinearLayout.VERTICAL
        setPadding(48, 24, 48, 0)
        addView(TextInputLayout(context).apply {
            hint = getString(R.string.electricity_dialog_pump_power_hint)
            addView(powerInput)
        })
        addView(TextInputLayout(context).apply {
            hint = getString(R.string.electricity_dialog_price_hint)
            addView(priceInput)
        })
    }
    MaterialAlertDialogBuilder(this)
        .setTitle(R.string.electricity_dialog_title)
        .setMessage(R.string.electricity_dialog_message)
        .setView(container)
        .setNegativeButton(R.string.cancel, null)
        .setPositiveButton(R.string.save) { _, _ ->
            val watts = powerInput.text.toString().trim().toDoubleOrNull()?.takeIf { it > 0.0 }
            val price = priceInput.text.toString().trim().toDoubleOrNull()?.takeIf { it > 0.0 }
            // Both values must parse and be above zero. Zero, negatives and non-numbers keep the
            // old values and show a snackbar.
            if (watts == null || price == null) {
                Snackbar.make(binding.root, R.string.electricity_details_invalid, Snackbar.LENGTH_LONG).show()
                return@setPositiveButton
            }
            // Values are stored rounded to two decimals, so 750.456 W becomes "750.46".
            prefs.edit()
                .putString(PREF_PUMP_POWER_WATTS, formatCloudNumber(watts))
                .putString(PREF_PRICE_PER_UNIT, formatCloudNumber(price))
                .apply()
            Snackbar.make(binding.root, R.string.electricity_details_saved, Snackbar.LENGTH_SHORT).show()
            // Re-renders from the current cloud state so the electricity card picks up the new
            // numbers without calling refreshStatuses.
            renderCloudAnalysis()
        }
        .show()
}

/** Charts, key figures, hero summary, savings, electricity card. Called by renderSelectedMode. */
fun MainActivity.renderCloudAnalysis() {
    val cloud = cloudState
    val section = cloud.cloudSection
    // A state without its own range falls back to the currently selected one.
    val range = cloud.range ?: currentCloudAnalysisRange()
    // Data with no error is live, and data alongside an error is cached from an earlier answer. No
    // data while signed in and error-free is waiting; anything else is unavailable.
    val state = when {
        section != null && cloud.errorMessage == null -> MainActivity.ServiceCardState.LIVE
        section != null -> MainActivity.ServiceCardState.CACHED
        cloud.signedIn && cloud.errorMessage == null -> MainActivity.ServiceCardState.WAITING
        else -> MainActivity.ServiceCardState.UNAVAILABLE
    }
    val statusText = when (state) {
        MainActivity.ServiceCardState.LIVE ->
            getString(R.string.cloud_status_live_format, formatHeaderTimestamp(Date(cloud.fetchedAtMs)))
        MainActivity.ServiceCardState.CACHED ->
            getString(R.string.cloud_updated_format, formatHeaderTimestamp(Date(cloud.fetchedAtMs)))
        MainActivity.ServiceCardState.WAITING -> getString(R.string.cloud_home_status_default)
        // Unavailable shows the error text, or a sign-in hint when there is none.
        MainActivity.ServiceCardState.UNAVAILABLE ->
            cloud.errorMessage.orEmpty().ifBlank { getString(R.string.cloud_sign_in_required_hint) }
    }
    // Each call records a fresh token in cloudAnalysisRenderTimestamp and passes the same value to
    // the result runnable. A later call therefore replaces the recorded token even before an
    // earlier thread finishes.
    val timestamp = System.nanoTime()
    cloudAnalysisRenderTimestamp = timestamp
    val resultRef = AtomicReference<CloudAnalysisRenderData?>(null)
    // The render data is built off the main thread, and the AtomicReference carries the result to
    // the UI-thread runnable.
    thread {
        val nowMs = System.currentTimeMillis()
        resultRef.set(CloudAnalysisRenderData.from(section, section?.optJSONArray("previous_readings"), range, nowMs))
        runOnUiThread(
            MainActivityCloudAnalysisResultRunnable(
                this, timestamp, range, state == MainActivity.ServiceCardState.CACHED, resultRef, state, statusText
            )
        )
    }
}

/**
 * Rounds half up to two decimals, drops trailing zeros and avoids exponent form. 2.345 gives
 * "2.35", 3.10 gives "3.1", 100.0 gives "100" and 0.004 gives "0".
 */
internal fun formatCloudNumber(value: Double): String =
    BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString()

/**
 * Only positive values get a plus. Negatives carry their own minus, and zero gets no sign.
 */
private fun signed(value: Double): String = (if (value > 0.0) "+" else "") + formatCloudNumber(value)

/**
 * Creates a new formatter on each call, in the device locale: day number and abbreviated month
 * name.
 */
private fun shortDate(ms: Long): String = SimpleDateFormat("d MMM", Locale.getDefault()).format(Date(ms))

/**
 * Null becomes the placeholder rather than "0".
 */
private fun MainActivity.liters(value: Double?): String =
    value?.let { getString(R.string.dashboard_usage_metric_format, formatCloudNumber(it)) }
        ?: getString(R.string.metric_placeholder)

internal fun MainActivity.labelled(labelRes: Int, value: String): String = "${getString(labelRes)}: $value"

private fun MainActivity.cloudRangeLabel(range: MainActivity.CloudAnalysisRange, data: CloudAnalysisRenderData): String = when {
    // Custom ranges show their actual start and end dates, while preset ranges show a fixed label.
    range.isCustom -> "${shortDate(data.startMs)} – ${shortDate(data.endMs)}"
    range.days == 1 -> getString(R.string.cloud_analysis_1_day)
    else -> getString(R.string.cloud_range_last_days, range.days)
}

/** Service-card state and status text; [cached] marks figures kept from an earlier answer. */
internal fun MainActivity.applyCloudServiceCard(
    state: MainActivity.ServiceCardState,
    statusText: String,
    cached: Boolean,
    data: CloudAnalysisRenderData?,
) {
    binding.cloudSyncStatusValue.text = statusText
    binding.cloudSyncStatusValue.setTextColor(
        ContextCompat.getColor(
            this,
            when (state) {
                // Green for live, orange for cached or waiting, red for unavailable.
                MainActivity.ServiceCardState.LIVE -> R.color.cloud_chart_green
                MainActivity.ServiceCardState.CACHED, MainActivity.ServiceCardState.WAITING -> R.color.cloud_chart_orange
                MainActivity.ServiceCardState.UNAVAILABLE -> R.color.cloud_chart_red
            }
        )
    )
    // Cached data is marked as recorded, and only live data reads as synced.
    binding.cloudSyncUpdatedValue.text = when {
        cached -> getString(R.string.cloud_status_recorded)
        state == MainActivity.ServiceCardState.LIVE -> getString(R.string.cloud_live_status_synced)
        else -> getString(R.string.metric_placeholder)
    }
    // A last-seen time of 0 or less counts as unknown.
    binding.cloudLastUpdateValue.text = data?.lastSeenMs?.takeIf { it > 0L }?.let { formatHeaderTimestamp(Date(it)) }
        ?: getString(R.string.metric_placeholder)
}

internal fun MainActivity.applyCloudAnalysis(range: MainActivity.CloudAnalysisRange, data: CloudAnalysisRenderData) {
    val noData = getString(R.string.cloud_chart_no_data)
    val placeholder = getString(R.string.metric_placeholder)
    val rangeStart = shortDate(data.startMs)
    val rangeEnd = shortDate(data.endMs)

    // The level chart is fixed to 0–100 percent and placed by reading times rather than spaced
    // evenly.
    binding.cloudTankTrendChart.setChart(
        style = DashboardChartView.ChartStyle.LINE,
        points = data.levels,
        startLabel = rangeStart,
        endLabel = rangeEnd,
        emptyLabel = noData,
        minValue = 0f,
        maxValue = 100f,
        xPositionsMillis = data.readingTimes,
    )
    // The level change is shown with its sign, so 12.5 shows as "+12.5".
    binding.cloudTankTrendInsightValue.text = data.levelChangePercent
        ?.let { labelled(R.string.cloud_ai_metric_trend, getString(R.string.cloud_usage_change_percent, signed(it))) } ?: noData
    // Daily bars are labelled with the first and last day start, or left unlabelled when there are
    // no days.
    binding.cloudDailyUseChart.setChart(
        style = DashboardChartView.ChartStyle.BAR,
        points = data.dailyUseLiters,
        startLabel = data.dayStartsMs.firstOrNull()?.let(::shortDate).orEmpty(),
        endLabel = data.dayStartsMs.lastOrNull()?.let(::shortDate).orEmpty(),
        emptyLabel = noData,
    )
    binding.cloudDailyUseInsightValue.text = data.averageDailyUseLiters
        ?.let { labelled(R.string.cloud_average_daily_usage, liters(it)) } ?: noData
    binding.cloudHourlyPatternChart.setChart(
        style = DashboardChartView.ChartStyle.BAR,
        points = data.hourlyUseLiters,
        startLabel = "00:00",
        endLabel = "23:00",
        emptyLabel = noData,
    )
    // The peak hour is the index of the largest hourly total, taking the earliest hour on ties.
    // When every hourly total is zero there is no peak.
    val peakHour = data.hourlyUseLiters.indices.maxByOrNull { data.hourlyUseLiters[it] }
        ?.takeIf { data.hourlyUseLiters[it] > 0f }
    // The modulo wraps the last hour, so hour 23 shows as "23:00–00:00".
    binding.cloudHourlyPatternInsightValue.text = peakHour
        ?.let { labelled(R.string.cloud_ai_metric_usage, String.format(Locale.US, "%02d:00–%02d:00", it, (it + 1) % 24)) } ?: noData
    // The pump chart is a 0/1 step line over the same reading times as the level chart.
    binding.cloudPumpActivityChart.setChart(
        style = DashboardChartView.ChartStyle.STEP,
        points = data.pumpStates,
        startLabel = rangeStart,
        endLabel = rangeEnd,
        emptyLabel = noData,
        minValue = 0f,
        maxValue = 1f,
        xPositionsMillis = data.readingTimes,
    )
    binding.cloudPumpActivityInsightValue.text = if (data.pumpStates.isEmpty()) noData else labelled(
        R.string.electricity_runtime_label,
        getString(R.string.electricity_runtime_hours_format, formatCloudNumber(data.pumpRuntimeHours))
    )

    // Days without a value are dropped before peak and lowest are picked, which is why the !!
    // below cannot fail.
    val days = data.dayStartsMs.zip(data.dailyUseLiters).filter { it.second != null }
    val peak = days.maxByOrNull { it.second!! }
    val lowest = days.minByOrNull { it.second!! }
    binding.cloudRangeValue.text = cloudRangeLabel(range, data)
    binding.cloudAverageDailyUsageValue.text = liters(data.averageDailyUseLiters)
    binding.cloudAverageLevelValue.text = data.averageLevelPercent
        ?.let { getString(R.string.cloud_usage_change_percent, formatCloudNumber(it)) } ?: placeholder
    binding.cloudPeakUsageDayValue.text = peak?.let { "${shortDate(it.first)} · ${liters(it.second!!.toDouble())}" } ?: placeholder
    binding.cloudLowestUsageDayValue.text = lowest?.let { "${shortDate(it.first)} · ${liters(it.second!!.toDouble())}" } ?: placeholder
    // The change against the previous period needs a positive previous total. 200 L before and 250
    // L now gives +25%.
    binding.cloudUsageChangeValue.text = data.previousUseLiters?.takeIf { it > 0.0 }
        ?.let { getString(R.string.cloud_usage_change_percent, signed((data.totalUseLiters - it) * 100.0 / it)) }
        ?: getString(R.string.cloud_usage_change_unavailable)
    binding.cloudTrendMetricValue.text = data.levelChangePercent
        ?.let { getString(R.string.cloud_usage_change_percent, signed(it)) } ?: placeholder
    binding.cloudUsageRateValue.text = data.usageLitersPerHour?.let { "${liters(it)}/h" } ?: placeholder
    binding.cloudConsumptionRateValue.text = data.consumptionPercentPerHour
        ?.let { getString(R.string.cloud_consumption_percent_per_hour, formatCloudNumber(it)) } ?: placeholder
    // Tomorrow's forecast is simply the average daily use.
    binding.cloudTomorrowForecastValue.text = liters(data.averageDailyUseLiters)
    binding.cloudEmptyForecastValue.text = data.hoursToEmpty
        ?.let { getString(R.string.cloud_empty_prediction_hours, formatCloudNumber(it)) } ?: placeholder
    binding.usageTodayValue.text = data.todayUseLiters?.let(::liters) ?: getString(R.string.dashboard_usage_unavailable)

    // The hero summary must run after cloudUsageChangeValue is set above, because the high-usage
    // finding reuses that text.
    applyCloudHeroSummary(data)
    applyCloudSavings(data)
    applyElectricityBillCard(range, data)
}

private fun MainActivity.applyCloudHeroSummary(data: CloudAnalysisRenderData) {
    // Title, why, next step and priority of each summary rule.
    fun texts(finding: Finding): List<String> = when (finding) {
        Finding.DRY_RUN -> listOf(
            getString(R.string.cloud_ai_summary_dry_run_title), getString(R.string.dashboard_critical_dry_run_reason),
            getString(R.string.dashboard_insight_source_issue_recommendation), getString(R.string.cloud_ai_priority_critical),
        )
        Finding.EMPTY_SOON -> listOf(
            getString(R.string.cloud_ai_summary_empty_soon_title), getString(R.string.dashboard_insight_low_water_reason),
            getString(R.string.dashboard_insight_low_water_recommendation), getString(R.string.cloud_ai_priority_critical),
        )
        Finding.LOW_WATER -> listOf(
            getString(R.string.dashboard_insight_low_water_title), getString(R.string.dashboard_insight_low_water_reason),
            getString(R.string.dashboard_insight_low_water_recommendation), getString(R.string.cloud_ai_priority_warning),
        )
        Finding.LEAK -> listOf(
            getString(R.string.cloud_ai_summary_leak_title), getString(R.string.cloud_alert_drip_detail),
            getString(R.string.cloud_alert_slow_leak_detail), getString(R.string.cloud_ai_priority_warning),
        )
        Finding.HIGH_USAGE -> listOf(
            getString(R.string.cloud_ai_summary_high_usage_title), binding.cloudUsageChangeValue.text.toString(),
            getString(R.string.dashboard_insight_low_water_recommendation), getString(R.string.cloud_ai_priority_warning),
        )
        Finding.DATA_GAP -> listOf(
            getString(R.string.cloud_ai_summary_data_gap_title), getString(R.string.dashboard_insight_stale_reason),
            getString(R.string.dashboard_insight_stale_recommendation), getString(R.string.cloud_ai_priority_warning),
        )
    }
    val healthy = listOf(
        getString(R.string.cloud_ai_summary_healthy_title), getString(R.string.dashboard_insight_healthy_reason),
        getString(R.string.dashboard_insight_healthy_recommendation), getString(R.string.cloud_ai_priority_normal),
    )
    val findings = data.findings.map(::texts)
    // The first finding in data.findings leads. With no findings, the healthy texts are used.
    val top = findings.firstOrNull() ?: healthy
    // Indexes follow the order that texts returns: 3 is the priority, 1 the reason and 2 the next
    // step. Index 0, the title, feeds the list below.
    binding.cloudHeroPriorityPill.text = top[3]
    binding.cloudHeroWhyValue.text = top[1]
    binding.cloudHeroNextStepValue.text = top[2]
    // Confidence shows coverage only when there are readings.
    binding.cloudHeroConfidenceValue.text = if (data.readingTimes.isEmpty()) getString(R.string.cloud_ai_confidence_placeholder)
    else getString(R.string.cloud_ai_confidence_format, "${data.coveragePercent}%")
    binding.cloudHeroForecastValue.text = data.hoursToEmpty
        ?.let { getString(R.string.cloud_empty_prediction_hours, formatCloudNumber(it)) }
        ?: getString(R.string.cloud_ai_forecast_waiting)
    // The list shows every finding title, the first in bold. With no findings it shows the healthy
    // title and body instead.
    binding.cloudHeroInsightList.removeAllViews()
    (if (findings.isEmpty()) listOf(healthy[0], getString(R.string.cloud_ai_summary_healthy_body)) else findings.map { it[0] })
        .forEachIndexed { index, title ->
            binding.cloudHeroInsightList.addView(TextView(this).apply {
                text = title
                if (index == 0) setTypeface(typeface, Typeface.BOLD)
            })
        }
    // One reason line per finding, or a default observation when there are none.
    binding.cloudObservationsContainer.removeAllViews()
    (findings.map { getString(R.string.dashboard_insight_reason_format, it[1]) }
        .ifEmpty { listOf(getString(R.string.cloud_ai_observations_default)) })
        .forEach { binding.cloudObservationsContainer.addView(TextView(this).apply { text = it }) }
}

/**
 * Saved watts become kilowatts, so 750 gives 0.75. The result is null when nothing parseable is
 * saved.
 */
private fun MainActivity.pumpKilowatts(): Double? =
    MainActivity.prefs(this).getString(PREF_PUMP_POWER_WATTS, "").orEmpty().toDoubleOrNull()?.let { it / 1000.0 }

private fun MainActivity.pricePerUnit(): Double? =
    MainActivity.prefs(this).getString(PREF_PRICE_PER_UNIT, "").orEmpty().toDoubleOrNull()

private fun MainActivity.applyCloudSavings(data: CloudAnalysisRenderData) {
    val previousUse = data.previousUseLiters
    val previousRuntime = data.previousPumpRuntimeHours
    // Savings need both previous-period figures. Otherwise both lines say unavailable.
    if (previousUse == null || previousRuntime == null) {
        binding.waterSavedValue.text = getString(R.string.dashboard_savings_unavailable)
        binding.powerSavedValue.text = getString(R.string.dashboard_savings_unavailable)
        return
    }
    // Positive means less water than in the previous period. 1200 L before and 1000 L now shows
    // +200.
    binding.waterSavedValue.text = getString(R.string.dashboard_saved_liters_format, signed(previousUse - data.totalUseLiters))
    val kilowatts = pumpKilowatts()
    // Runtime saved times pump power: 10 h before and 8 h now at 0.75 kW gives 1.5 kWh. Without a
    // saved power the line says unavailable.
    val savedKwh = kilowatts?.let { (previousRuntime - data.pumpRuntimeHours) * it }
    binding.powerSavedValue.text = when {
        savedKwh == null -> getString(R.string.dashboard_power_unavailable)
        // Anything that rounds to zero, such as 0.004 kWh, shows as flat rather than "+0".
        formatCloudNumber(savedKwh) == "0" -> getString(R.string.dashboard_saved_power_flat)
        else -> getString(R.string.dashboard_saved_power_format, signed(savedKwh))
    }
}

private fun MainActivity.applyElectricityBillCard(range: MainActivity.CloudAnalysisRange, data: CloudAnalysisRenderData) {
    val placeholder = getString(R.string.metric_placeholder)
    val kilowatts = pumpKilowatts()
    val price = pricePerUnit()
    val runtime = data.pumpRuntimeHours
    // Units are runtime times kilowatts. 8 h at 0.75 kW is 6 kWh, and at a price of 8 per unit the
    // bill shows 48.
    val units = kilowatts?.let { runtime * it }
    binding.cloudElectricityRuntimeValue.text = getString(R.string.electricity_runtime_hours_format, formatCloudNumber(runtime))
    // Power is shown back in watts.
    binding.cloudElectricityPumpPowerValue.text = kilowatts
        ?.let { getString(R.string.electricity_pump_power_format, formatCloudNumber(it * 1000.0)) } ?: placeholder
    binding.cloudElectricityPricePerUnitValue.text = price
        ?.let { getString(R.string.electricity_price_per_unit_format, formatCloudNumber(it)) } ?: placeholder
    binding.cloudElectricityUnitsValue.text = units
        ?.let { getString(R.string.electricity_units_kwh_format, formatCloudNumber(it)) } ?: placeholder
    // The bill needs both power and price. If either is missing it shows the placeholder.
    binding.cloudElectricityBillValue.text = if (units != null && price != null) formatCloudNumber(units * price) else placeholder
    binding.cloudElectricityRangeValue.text = cloudRangeLabel(range, data)
    binding.cloudElectricityHintValue.setText(
        when {
            // Missing details are reported before missing usage. With both set, zero runtime asks
            // for usage instead.
            kilowatts == null || price == null -> R.string.electricity_bill_card_hint_missing_details
            runtime <= 0.0 -> R.string.electricity_bill_card_hint_missing_usage
            else -> R.string.electricity_bill_card_hint_ready
        }
    )
    // The button reads "enter" while either value is missing and "update" once both are saved.
    binding.enterElectricityDetailsButton.setText(
        if (kilowatts == null || price == null) R.string.electricity_enter_details else R.string.electricity_update_details
    )
}
