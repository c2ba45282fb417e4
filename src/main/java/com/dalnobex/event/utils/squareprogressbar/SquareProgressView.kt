/*
 * Draws part of a rectangle just inside the view's edge as a stroked line. It starts at the top
 * centre and runs clockwise, and its length is the percent given to setProgress. Each setter
 * changes the paint or value and redraws. onDraw rebuilds the border path from the current size
 * every time.
 */
package com.dalnobex.event.utils.squareprogressbar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.CornerPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathMeasure
import android.util.AttributeSet
import android.view.View
import com.rd.utils.DensityUtils

/** Draws [setProgress] percent of the view's border, clockwise from the top centre. */
class SquareProgressView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.BLACK
        strokeWidth = DensityUtils.dpToPx(4).toFloat()
    }
    private val border = Path()
    private val part = Path()
    private var progress = 0.0

    /** Also draws the whole border faintly under the progress. */
    var isOutline = false
        set(value) {
            field = value
            invalidate()
        }

    /**
     * The JVM name changeOutline keeps this apart from the isOutline setter, whose JVM name is
     * already setOutline. Java callers use changeOutline.
     */
    @JvmName("changeOutline")
    fun setOutline(outline: Boolean) {
        isOutline = outline
    }

    fun setColor(color: Int) {
        paint.color = color
        invalidate()
    }

    fun setWidthInDp(width: Int) {
        paint.strokeWidth = DensityUtils.dpToPx(width).toFloat()
        invalidate()
    }

    fun setRoundedCorners(rounded: Boolean, radius: Float) {
        // The radius is cut to whole dp before conversion, so 2.7 acts as 2.
        paint.pathEffect = if (rounded) CornerPathEffect(DensityUtils.dpToPx(radius.toInt()).toFloat()) else null
        invalidate()
    }

    fun setProgress(progress: Double) {
        // Values outside 0–100 are clamped, so 150 draws the full border.
        this.progress = progress.coerceIn(0.0, 100.0)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // Insetting by half the stroke keeps the whole line inside the view.
        val inset = paint.strokeWidth / 2
        val l = inset
        val t = inset
        val r = width - inset
        val b = height - inset
        border.reset()
        border.moveTo(width / 2f, t)
        border.lineTo(r, t)
        border.lineTo(r, b)
        border.lineTo(l, b)
        border.lineTo(l, t)
        border.lineTo(width / 2f, t)
        if (isOutline) {
            val color = paint.color
            // Setting alpha changes the paint's color. Restoring the saved color brings the alpha
            // back for the progress stroke.
            paint.alpha = 60
            canvas.drawPath(border, paint)
            paint.color = color
        }
        val measure = PathMeasure(border, false)
        part.reset()
        // Example: a 200×100 view with a 4 px stroke has a 584 px border (196+96+196+96). 25% is
        // 146 px: 98 to the top-right corner, then 48 down.
        measure.getSegment(0f, (measure.length * progress / 100).toFloat(), part, true)
        canvas.drawPath(part, paint)
    }
}
