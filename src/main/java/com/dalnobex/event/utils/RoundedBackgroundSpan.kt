/*
 * Draws a span of text on a rounded box. getSize and draw both use the text width plus 12 px
 * padding on each side, so the layout space matches the drawn box.
 */
package com.dalnobex.event.utils

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.style.ReplacementSpan
import kotlin.math.roundToInt

/** Text in [textColor] on a rounded box of [backgroundColor]. */
class RoundedBackgroundSpan(private val textColor: Int, private val backgroundColor: Int) : ReplacementSpan() {

    /**
     * Only the width is reported; fm is left untouched, so the line keeps the paint's height.
     */
    override fun getSize(paint: Paint, text: CharSequence, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int =
        (paint.measureText(text, start, end) + 2 * PADDING).roundToInt()

    override fun draw(canvas: Canvas, text: CharSequence, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        val width = paint.measureText(text, start, end) + 2 * PADDING
        paint.color = backgroundColor
        // The box fills the full line height, from top to bottom.
        canvas.drawRoundRect(RectF(x, top.toFloat(), x + width, bottom.toFloat()), RADIUS, RADIUS, paint)
        paint.color = textColor
        // Text starts one padding in from the box's left edge, on the line's baseline y.
        canvas.drawText(text, start, end, x + PADDING, y.toFloat(), paint)
    }

    private companion object {
        const val PADDING = 12f
        const val RADIUS = 8f
    }
}
