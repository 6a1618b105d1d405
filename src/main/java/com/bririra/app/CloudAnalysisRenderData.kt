/*
 * Turns the cloud's device-state answer for a chosen range into the series, totals and findings
 * the analysis charts draw. `from` gets the range's start and end from `bounds` and sorts the
 * readings by time. It then walks each pair of consecutive readings, crediting the litres used to
 * a calendar day and an hour of the day, and derives rates from the time between the first and
 * last reading. Usage counts only drops in level, so a refill never subtracts from it. Day and
 * hour buckets come from `Calendar.getInstance()`, so they follow the default time zone.
 */
package com.bririra.app

import org.json.JSONArray
import org.json.JSONObject
import java.util.Calendar

/** What the cloud-analysis charts and figures are drawn from, computed off the main thread. */
data class CloudAnalysisRenderData(
    val startMs: Long,
    val endMs: Long,
    val lastSeenMs: Long,
    /** Readings in range, oldest first: times, levels (%) and pump on (1) / off (0). */
    val readingTimes: List<Long>,
    val levels: List<Float>,
    val pumpStates: List<Float>,
    /** One entry per calendar day of the range; null where no reading pair ends that day. */
    val dayStartsMs: List<Long>,
    val dailyUseLiters: List<Float?>,
    /** Litres used by hour of day (24 entries), empty without readings. */
    val hourlyUseLiters: List<Float>,
    val totalUseLiters: Double,
    val todayUseLiters: Double?,
    val averageDailyUseLiters: Double?,
    val averageLevelPercent: Double?,
    val currentLevelPercent: Double?,
    val levelChangePercent: Double?,
    val consumptionPercentPerHour: Double?,
    val usageLitersPerHour: Double?,
    val hoursToEmpty: Double?,
    val pumpRuntimeHours: Double,
    /** The previous period of the same length; null when the cloud gave no readings for it. */
    val previousUseLiters: Double?,
    val previousPumpRuntimeHours: Double?,
    /** Share of the range's days that have readings. */
    val coveragePercent: Int,
    /** Summary rules that hold, most urgent first. */
    val findings: List<Finding>,
) {
    /**
     * `from` tests these in this same order, so `findings` keeps it, and EMPTY_SOON and LOW_WATER
     * never appear together.
     */
    enum class Finding { DRY_RUN, EMPTY_SOON, LOW_WATER, LEAK, HIGH_USAGE, DATA_GAP }

    /**
     * One parsed reading: time in ms, tank level in percent, and whether the pump was on.
     */
    private data class Reading(val t: Long, val level: Double, val pumpOn: Boolean)

    companion object {
        private const val DAY_MS = 86_400_000L
        private const val HOUR_MS = 3_600_000.0
        /**
         * A current level at or below this raises EMPTY_SOON or LOW_WATER.
         */
        private const val LOW_LEVEL_PERCENT = 20.0
        /**
         * DATA_GAP is raised when the newest reading is more than six hours older than the end of
         * the window.
         */
        private const val DATA_GAP_MS = 6 * 3_600_000L
        /**
         * A pump-on interval this long or longer without a rise in level counts as a dry run.
         */
        private const val DRY_RUN_MS = 15 * 60_000L

        /** Start and end (ms) of [range]: its custom dates, else [days] back from [nowMs]. */
        fun bounds(range: MainActivity.CloudAnalysisRange, nowMs: Long): Pair<Long, Long> =
            if (range.isCustom) range.customStartMs!! to range.customEndMs!!
            else (nowMs - range.days * DAY_MS) to nowMs

        /**
         * Midnight of the day containing `ms` in the default time zone; it keys the day buckets
         * and the coverage count.
         */
        fun startOfDay(ms: Long): Long = Calendar.getInstance().apply {
            timeInMillis = ms
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }.timeInMillis

        /**
         * Missing fields become time 0, level 0.0 and pump off; sorting by time makes
         * `zipWithNext` pair neighbouring readings.
         */
        private fun parse(readings: JSONArray?): List<Reading> = readings.objects()
            .map { Reading(it.optLong("t"), it.optDouble("level_percent", 0.0), it.optBoolean("pump_on")) }
            .sortedBy { it.t }

        /**
         * A rise gives 0. Example: 64% to 60% with 1000 L capacity gives 4 × 1000 / 100 = 40 L;
         * zero capacity gives 0 L.
         */
        private fun useLiters(a: Reading, b: Reading, capacity: Double) = maxOf(0.0, a.level - b.level) * capacity / 100.0

        /**
         * Each interval that starts with the pump on counts in full up to the next reading, and
         * the last reading adds nothing; on at 10:00 with the next reading at 10:30 gives 0.5 h.
         */
        private fun runtimeHours(readings: List<Reading>) =
            readings.zipWithNext().filter { it.first.pumpOn }.sumOf { (a, b) -> (b.t - a.t) / HOUR_MS }

        /** [section] is the cloud's device-state answer for [range]; [previousReadings] those of the period before it. */
        fun from(
            section: JSONObject?,
            previousReadings: JSONArray?,
            range: MainActivity.CloudAnalysisRange,
            nowMs: Long,
        ): CloudAnalysisRenderData {
            val (startMs, endMs) = bounds(range, nowMs)
            val state = section?.optJSONObject("state")
            // Without a capacity every litre figure is 0, while the percentage figures are still
            // computed.
            val capacity = state?.optDouble("tank_capacity_liters", 0.0) ?: 0.0
            val readings = parse(section?.optJSONArray("readings"))
            val pairs = readings.zipWithNext()

            // Midnights from the range's first day through `endMs`; seven days back from 15:00
            // today gives 8 entries, the partial first day plus today.
            val dayStarts = mutableListOf<Long>()
            val calendar = Calendar.getInstance().apply { timeInMillis = startOfDay(startMs) }
            while (calendar.timeInMillis <= endMs) {
                dayStarts += calendar.timeInMillis
                // Adding a calendar day, not 24 h, keeps each entry on midnight across
                // daylight-saving changes.
                calendar.add(Calendar.DAY_OF_MONTH, 1)
            }
            val daily = MutableList<Double?>(dayStarts.size) { null }
            val hourly = DoubleArray(24)
            pairs.forEach { (a, b) ->
                val use = useLiters(a, b, capacity)
                // A pair is credited to the day its later reading falls in; a later reading before
                // the first day start gives -1, so it is left out of the daily list but still
                // counts hourly and in the total.
                val day = dayStarts.indexOfLast { it <= b.t }
                if (day >= 0) daily[day] = (daily[day] ?: 0.0) + use
                hourly[Calendar.getInstance().apply { timeInMillis = b.t }.get(Calendar.HOUR_OF_DAY)] += use
            }
            val total = pairs.sumOf { (a, b) -> useLiters(a, b, capacity) }
            val daysWithUse = daily.filterNotNull()
            val todayStart = startOfDay(nowMs)
            // Null when no pair ends today, which keeps "no data" apart from zero use.
            val todayUse = pairs.filter { it.second.t >= todayStart }.takeIf { it.isNotEmpty() }
                ?.sumOf { (a, b) -> useLiters(a, b, capacity) }
            // The span runs from the first to the last reading, not across the range's bounds.
            val spanHours = if (readings.size > 1) (readings.last().t - readings.first().t) / HOUR_MS else 0.0
            val dropPercent = pairs.sumOf { (a, b) -> maxOf(0.0, a.level - b.level) }
            // Example: drops adding up to 12% over a 24 h span give 0.5% per hour.
            val consumption = if (spanHours > 0) dropPercent / spanHours else null
            // The `has` check keeps a missing key at null, since `optDouble` without a fallback
            // returns NaN.
            val current = readings.lastOrNull()?.level ?: state?.takeIf { it.has("level_percent") }?.optDouble("level_percent")
            // Fewer than two earlier readings leave both previous figures null, which turns off
            // HIGH_USAGE.
            val previous = parse(previousReadings).takeIf { it.size > 1 }
            val previousUse = previous?.zipWithNext()?.sumOf { (a, b) -> useLiters(a, b, capacity) }

            val findings = mutableListOf<Finding>()
            if (pairs.any { (a, b) -> a.pumpOn && b.t - a.t >= DRY_RUN_MS && b.level <= a.level }) findings += Finding.DRY_RUN
            if (current != null && current <= LOW_LEVEL_PERCENT) {
                // A falling level (positive consumption) raises EMPTY_SOON, otherwise LOW_WATER.
                findings += if ((consumption ?: 0.0) > 0.0) Finding.EMPTY_SOON else Finding.LOW_WATER
            }
            // Hours 0 to 4 are midnight to 04:59; with a 400 L total, 100 L used in those hours is
            // enough.
            if (total > 0.0 && (0..4).sumOf { hourly[it] } >= total * 0.25) findings += Finding.LEAK
            // Needs at least 30% more use than the previous period: 130 L against 100 L gives 0.3
            // and qualifies.
            if (previousUse != null && previousUse > 0.0 && (total - previousUse) / previousUse >= 0.3) findings += Finding.HIGH_USAGE
            // The gap is measured from the earlier of now and the range end, so a custom range
            // that ended in the past is not flagged just for being old.
            if (readings.isEmpty() || minOf(nowMs, endMs) - readings.last().t > DATA_GAP_MS) findings += Finding.DATA_GAP

            // Hours to empty is the level over the rate, e.g. 40% at 2%/h gives 20 h. Coverage
            // counts distinct reading days inside the range with integer division, so 5 of 8 days
            // gives 62.
            return CloudAnalysisRenderData(
                startMs = startMs,
                endMs = endMs,
                lastSeenMs = section?.optLong("last_seen_ms", 0L) ?: 0L,
                readingTimes = readings.map { it.t },
                levels = readings.map { it.level.toFloat() },
                pumpStates = readings.map { if (it.pumpOn) 1f else 0f },
                dayStartsMs = dayStarts,
                dailyUseLiters = if (readings.isEmpty()) emptyList() else daily.map { it?.toFloat() },
                hourlyUseLiters = if (readings.isEmpty()) emptyList() else hourly.map { it.toFloat() },
                totalUseLiters = total,
                todayUseLiters = todayUse,
                averageDailyUseLiters = daysWithUse.takeIf { it.isNotEmpty() }?.average(),
                averageLevelPercent = readings.takeIf { it.isNotEmpty() }?.map { it.level }?.average(),
                currentLevelPercent = current,
                levelChangePercent = if (readings.size > 1) readings.last().level - readings.first().level else null,
                consumptionPercentPerHour = consumption,
                usageLitersPerHour = if (spanHours > 0) total / spanHours else null,
                hoursToEmpty = if (current != null && (consumption ?: 0.0) > 0.0) current / consumption!! else null,
                pumpRuntimeHours = runtimeHours(readings),
                previousUseLiters = previousUse,
                previousPumpRuntimeHours = previous?.let(::runtimeHours),
                coveragePercent = if (dayStarts.isEmpty()) 0
                else readings.map { startOfDay(it.t) }.toSet().count { it in dayStarts } * 100 / dayStarts.size,
                findings = findings,
            )
        }
    }
}
