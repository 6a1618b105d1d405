/*
 * Draws one data series as a line, bar or step chart, with horizontal grid lines, optional y-axis
 * labels and start and end labels under the plot. Callers pass all data and styling through
 * setChart, which stores it in fields and invalidates. onDraw then works out the plot rectangle
 * from padding and density, derives the value range and hands off to the drawing method for the
 * chosen style. Null entries mark gaps: line charts split into separate filled segments, bars
 * leave them out, and step charts hold the last level. The paints are created once, and setChart
 * recolours the series and fill paints.
 */
package com.bririra.app

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import kotlin.math.max

class DashboardChartView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : View(context, attrs) {

    enum class ChartStyle {
        LINE,
        BAR,
        STEP,
    }

    /**
     * Scale factor that turns every dp size used below into pixels.
     */
    private val density = resources.displayMetrics.density

    private val gridPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.md_theme_outlineVariant)
        strokeWidth = density
        style = Paint.Style.STROKE
    }

    private val seriesPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.md_theme_primary)
        strokeWidth = 2.5f * density
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
    }

    /**
     * setChart replaces this colour with the series colour at reduced alpha.
     */
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.cloud_chart_fill)
        style = Paint.Style.FILL
    }

    /**
     * Shared by axis and start/end labels, so each caller sets textAlign itself before drawing.
     */
    private val labelPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.md_theme_onSurfaceVariant)
        textSize = 11f * density
    }

    private val emptyPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.md_theme_onSurfaceVariant)
        textSize = 13f * density
        textAlign = Paint.Align.CENTER
    }

    private var chartStyle = ChartStyle.LINE
    /**
     * Null entries are gaps; they still count toward size and index-based x spacing.
     */
    private var values: List<Float?> = emptyList()
    private var startLabel = ""
    private var endLabel = ""
    private var emptyText = "No telemetry yet"
    private var yAxisLabels: List<Pair<Float, String>> = emptyList()
    /**
     * When non-null, these replace the data-derived bounds in onDraw.
     */
    private var fixedMin: Float? = null
    private var fixedMax: Float? = null
    /**
     * Matched to values by index; entries past values.size are ignored.
     */
    private var xPositionsMillis: List<Long?> = emptyList()
    /**
     * Snapshot of the last setChart arguments, used to skip redundant redraws.
     */
    private var lastRenderState: ChartRenderState? = null

    fun setChart(
        style: ChartStyle,
        points: List<Float?>,
        startLabel: String = "",
        endLabel: String = "",
        color: Int = ContextCompat.getColor(context, R.color.md_theme_primary),
        emptyLabel: String = "No telemetry yet",
        axisLabels: List<Pair<Float, String>> = emptyList(),
        minValue: Float? = null,
        maxValue: Float? = null,
        xPositionsMillis: List<Long?> = emptyList(),
    ) {
        val nextState = ChartRenderState(
            style = style,
            points = points,
            startLabel = startLabel,
            endLabel = endLabel,
            color = color,
            emptyLabel = emptyLabel,
            axisLabels = axisLabels,
            minValue = minValue,
            maxValue = maxValue,
            xPositionsMillis = xPositionsMillis,
        )
        // Data-class equality compares the lists element by element, so an equal call returns
        // without invalidating.
        if (lastRenderState == nextState) {
            return
        }

        lastRenderState = nextState
        chartStyle = style
        values = points
        this.startLabel = startLabel
        this.endLabel = endLabel
        emptyText = emptyLabel
        yAxisLabels = axisLabels
        fixedMin = minValue
        fixedMax = maxValue
        this.xPositionsMillis = xPositionsMillis
        seriesPaint.color = color
        // An opaque colour (alpha 255) gets fill alpha 40.
        fillPaint.color = adjustAlpha(color, 0.16f)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // The plot starts 34dp in when y-axis labels need room on its left, and only 6dp in
        // otherwise.
        val leftPadding = paddingLeft + if (yAxisLabels.isEmpty()) 6f * density else 34f * density
        val topPadding = paddingTop + 10f * density
        val rightPadding = width - paddingRight - 6f * density
        // 26dp below the plot is kept for the start and end labels, which drawLabels draws 18dp
        // below this line.
        val bottomPadding = height - paddingBottom - 26f * density
        val chartWidth = rightPadding - leftPadding
        val chartHeight = bottomPadding - topPadding
        // If the view is too small for a plot, nothing is drawn, not even the grid.
        if (chartWidth <= 0f || chartHeight <= 0f) {
            return
        }

        drawGrid(canvas, leftPadding, topPadding, rightPadding, bottomPadding)

        val cleanValues = values.filterNotNull()
        val explicitMin = fixedMin
        val explicitMax = fixedMax
        // Explicit bounds win, then the data extremes; with no data the minimum is 0 and the
        // maximum equals the minimum.
        val minValue = explicitMin ?: cleanValues.minOrNull() ?: 0f
        val maxValue = explicitMax ?: cleanValues.maxOrNull() ?: minValue
        // A floor of 1 avoids dividing by zero: if every value is 5, the range is 1 and every
        // point sits on the bottom edge.
        val valueRange = max(maxValue - minValue, 1f)
        drawAxisLabels(canvas, leftPadding, topPadding, chartHeight, minValue, valueRange)

        // The grid and axis labels are already drawn; the message is centred in the whole view,
        // not in the plot area.
        if (cleanValues.isEmpty()) {
            canvas.drawText(
                emptyText,
                width / 2f,
                height / 2f,
                emptyPaint,
            )
            drawLabels(canvas, leftPadding, bottomPadding)
            return
        }

        when (chartStyle) {
            ChartStyle.LINE -> drawLineChart(canvas, leftPadding, topPadding, chartWidth, chartHeight, minValue, valueRange)
            ChartStyle.BAR -> drawBarChart(canvas, leftPadding, topPadding, chartWidth, chartHeight, minValue)
            ChartStyle.STEP -> drawStepChart(canvas, leftPadding, topPadding, chartWidth, chartHeight, minValue, valueRange)
        }

        drawLabels(canvas, leftPadding, bottomPadding)
    }

    private fun drawGrid(canvas: Canvas, left: Float, top: Float, right: Float, bottom: Float) {
        // Four rows give five lines, including the top and bottom edges.
        val rows = 4
        repeat(rows + 1) { index ->
            val y = top + ((bottom - top) / rows) * index
            canvas.drawLine(left, y, right, y, gridPaint)
        }
    }

    private fun drawLineChart(
        canvas: Canvas,
        left: Float,
        top: Float,
        width: Float,
        height: Float,
        minValue: Float,
        valueRange: Float,
    ) {
        // size counts nulls, so fewer than two entries draws nothing, even one real value.
        if (values.size < 2) {
            return
        }

        val linePath = Path()
        val fillPath = Path()
        // The start and last x of the current run let the fill polygon close back down to the
        // baseline.
        var hasActiveSegment = false
        var segmentStartX = 0f
        var segmentLastX = 0f
        // Brings the current segment's fill back down to the baseline.
        fun closeFillSegment() {
            fillPath.lineTo(segmentLastX, top + height)
            fillPath.lineTo(segmentStartX, top + height)
            fillPath.close()
        }

        values.forEachIndexed { index, value ->
            val x = xForIndex(index, left, width)
            // A gap closes the fill polygon, and the next value starts a new subpath with moveTo,
            // so the line breaks here.
            if (value == null) {
                if (hasActiveSegment) {
                    closeFillSegment()
                }
                hasActiveSegment = false
                return@forEachIndexed
            }

            // minValue maps to the bottom edge and minValue + valueRange to the top; values
            // outside fixed bounds are not clamped.
            val y = top + height - ((value - minValue) / valueRange) * height
            if (!hasActiveSegment) {
                linePath.moveTo(x, y)
                fillPath.moveTo(x, top + height)
                fillPath.lineTo(x, y)
                segmentStartX = x
                hasActiveSegment = true
            } else {
                linePath.lineTo(x, y)
                fillPath.lineTo(x, y)
            }
            segmentLastX = x
        }

        if (hasActiveSegment) {
            closeFillSegment()
        }
        // The fill is drawn first so the stroke stays on top.
        canvas.drawPath(fillPath, fillPaint)
        canvas.drawPath(linePath, seriesPaint)
    }

    private fun drawBarChart(
        canvas: Canvas,
        left: Float,
        top: Float,
        width: Float,
        height: Float,
        minValue: Float,
    ) {
        // When every value is above zero, bars grow from zero; otherwise they grow from minValue.
        val barBaseline = if (minValue > 0f) 0f else minValue
        // The top of the scale comes only from the data, raised to at least zero; fixedMax plays
        // no part here.
        val maxValue = values.filterNotNull().maxOrNull()?.coerceAtLeast(0f) ?: 0f
        val valueRange = max(maxValue - barBaseline, 1f)
        // With minValue -3 and data maximum 4, the range is 7, so the zero line sits 3/7 of the
        // way up and a -3 bar runs from the bottom up to it.
        val baselineY = top + height - ((0f - barBaseline) / valueRange) * height
        // Slots go only to non-null values, and timestamps are not used; onDraw has already
        // returned on empty data, and the floor of 1 keeps the division defined.
        val segmentCount = values.count { it != null }.coerceAtLeast(1)
        val segmentWidth = width / segmentCount.toFloat()
        // Each bar fills 55% of its slot and is centred: a 100px slot gives a 55px bar inset
        // 22.5px.
        val barWidth = segmentWidth * 0.55f

        var visibleIndex = 0
        values.forEach { value ->
            if (value == null) {
                return@forEach
            }

            val x = left + (segmentWidth * visibleIndex) + ((segmentWidth - barWidth) / 2f)
            val y = top + height - ((value - barBaseline) / valueRange) * height
            val barLeft = x
            val barRight = x + barWidth
            // min/max lets negative bars hang down from the zero line.
            val barTop = minOf(y, baselineY)
            val barBottom = maxOf(y, baselineY)
            canvas.drawRoundRect(barLeft, barTop, barRight, barBottom, 8f * density, 8f * density, fillPaint)
            visibleIndex += 1
        }
    }

    private fun drawStepChart(
        canvas: Canvas,
        left: Float,
        top: Float,
        width: Float,
        height: Float,
        minValue: Float,
        valueRange: Float,
    ) {
        if (values.size < 2) {
            return
        }

        val stepPath = Path()
        var previousY = 0f
        var hasActiveSegment = false

        values.forEachIndexed { index, value ->
            val x = xForIndex(index, left, width)
            // A null maps to the bottom edge, but that y is used only when no value has been
            // reached yet.
            val y = top + height - (((value ?: minValue) - minValue) / valueRange) * height

            // Leading nulls only move the pen, and hasActiveSegment stays false, so the first real
            // value moves it again to its own point.
            if (!hasActiveSegment) {
                stepPath.moveTo(x, y)
                previousY = y
                hasActiveSegment = value != null
                return@forEachIndexed
            }

            // Missing points after the first value are skipped; the step continues from the last value.
            if (value == null) {
                return@forEachIndexed
            }

            // A horizontal run at the previous level, then a vertical jump; after a gap the run
            // stretches from the last value to the next one.
            stepPath.lineTo(x, previousY)
            stepPath.lineTo(x, y)
            previousY = y
        }

        // Nothing is drawn unless at least one value is non-null; step charts use no fill.
        if (hasActiveSegment) {
            canvas.drawPath(stepPath, seriesPaint)
        }
    }

    // Places points by timestamp when usable timestamps exist, otherwise spaces them evenly by index.
    private fun xForIndex(index: Int, left: Float, width: Float): Float {
        val visibleTimes = xPositionsMillis.take(values.size)
        val finiteTimes = visibleTimes.filterNotNull()
        val minTime = finiteTimes.minOrNull()
        val maxTime = finiteTimes.maxOrNull()
        val currentTime = visibleTimes.getOrNull(index)
        // Timestamps are used only when this entry has one and at least two distinct times exist:
        // times 1000, 2000 and 4000 give ratios 0, 1/3 and 1.
        if (currentTime != null && minTime != null && maxTime != null && maxTime > minTime) {
            val ratio = (currentTime - minTime).toFloat() / (maxTime - minTime).toFloat()
            return left + (ratio * width)
        }
        // Otherwise spacing follows the index: with 5 values, index 2 lands at half the width;
        // max(..., 1) covers a single value.
        return left + ((width * index) / max(values.lastIndex, 1).toFloat())
    }

    private fun drawAxisLabels(
        canvas: Canvas,
        left: Float,
        top: Float,
        height: Float,
        minValue: Float,
        valueRange: Float,
    ) {
        if (yAxisLabels.isEmpty()) {
            return
        }

        // Labels are right-aligned 8dp left of the plot and use the same value-to-y mapping as the
        // series; the 4dp drop brings the text down toward its grid value.
        labelPaint.textAlign = Paint.Align.RIGHT
        yAxisLabels.forEach { (value, label) ->
            val y = top + height - ((value - minValue) / valueRange) * height
            canvas.drawText(label, left - 8f * density, y + 4f * density, labelPaint)
        }
    }

    private fun drawLabels(canvas: Canvas, left: Float, bottom: Float) {
        if (startLabel.isNotBlank()) {
            labelPaint.textAlign = Paint.Align.LEFT
            canvas.drawText(startLabel, left, bottom + 18f * density, labelPaint)
        }
        if (endLabel.isNotBlank()) {
            labelPaint.textAlign = Paint.Align.RIGHT
            // The end label's right edge uses the same 6dp inset as the plot's right edge in
            // onDraw.
            canvas.drawText(endLabel, width - paddingRight - 6f * density, bottom + 18f * density, labelPaint)
        }
    }

    private fun adjustAlpha(color: Int, alphaFactor: Float): Int {
        // The scaled alpha is truncated: 255 × 0.16 = 40.8 becomes 40.
        val alpha = (Color.alpha(color) * alphaFactor).toInt()
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color))
    }

    /**
     * Holds every setChart argument so a plain equality check can detect an unchanged chart.
     */
    private data class ChartRenderState(
        val style: ChartStyle,
        val points: List<Float?>,
        val startLabel: String,
        val endLabel: String,
        val color: Int,
        val emptyLabel: String,
        val axisLabels: List<Pair<Float, String>>,
        val minValue: Float?,
        val maxValue: Float?,
        val xPositionsMillis: List<Long?>,
    )
}
