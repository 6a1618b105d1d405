/*
 * Draws the dashboard's tank: a rounded shell, a water fill up to the current level, and an
 * outline on top. `setLevel` clamps the value to 0–100, picks the fill colour by band and redraws
 * only when the clamped level changed. `onDraw` uses the stored level and paint on every frame.
 */
package com.bririra.app

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat

/** A tank outline filled from the bottom to [levelPercent]; null shows it empty. */
class DashboardTankView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : View(context, attrs) {

    private val density = resources.displayMetrics.density

    private val shellPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.dashboard_tank_empty)
        style = Paint.Style.FILL
    }

    private val outlinePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.md_theme_outlineVariant)
        style = Paint.Style.STROKE
        strokeWidth = 2f * density
    }

    private val waterPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
    }

    var levelPercent: Float? = null
        private set

    fun setLevel(percent: Float?) {
        val clamped = percent?.coerceIn(0f, 100f)
        // The same clamped value, including null twice, skips both the recolour and the redraw.
        if (clamped == levelPercent) return
        levelPercent = clamped
        waterPaint.color = ContextCompat.getColor(
            context,
            when {
                clamped == null -> R.color.dashboard_tank_empty
                clamped < 25f -> R.color.tank_fill_low
                clamped < 60f -> R.color.tank_fill_mid
                else -> R.color.tank_fill_high
            }
        )
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The stroke is centred on its path, so insetting by its full width keeps the outline
        // inside the view's bounds.
        val inset = outlinePaint.strokeWidth
        val left = paddingLeft + inset
        val top = paddingTop + inset
        val right = width - paddingRight - inset
        val bottom = height - paddingBottom - inset
        // Padding that leaves no room means nothing is drawn.
        if (right <= left || bottom <= top) return
        val radius = 12f * density
        canvas.drawRoundRect(left, top, right, bottom, radius, radius, shellPaint)
        levelPercent?.let { level ->
            val waterTop = bottom - (bottom - top) * level / 100f
            canvas.save()
            // Clipping the full rounded shape keeps the water's rounded bottom corners and gives
            // it a flat top; save and restore keep the clip off the outline.
            canvas.clipRect(left, waterTop, right, bottom)
            canvas.drawRoundRect(left, top, right, bottom, radius, radius, waterPaint)
            canvas.restore()
        }
        canvas.drawRoundRect(left, top, right, bottom, radius, radius, outlinePaint)
    }
}
