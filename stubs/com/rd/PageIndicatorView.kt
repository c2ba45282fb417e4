// Stand-in for PageIndicatorView (com.rd.PageIndicatorView, not served by any registry):
// a row of dots, the selected one in its own colour.
package com.rd

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.rd.utils.DensityUtils

/**
 * XML attributes such as piv_count are not read here, unlike the library's view, so the count must
 * be set in code.
 */
class PageIndicatorView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val radius = DensityUtils.dpToPx(3)
    private val gap = DensityUtils.dpToPx(8)
    private var selection = 0

    var count = 0
        set(value) {
            field = value
            selection = selection.coerceIn(0, maxOf(0, value - 1))
            requestLayout()
            invalidate()
        }

    var selectedColor = Color.WHITE
        set(value) {
            field = value
            invalidate()
        }

    var unselectedColor = Color.argb(128, 255, 255, 255)
        set(value) {
            field = value
            invalidate()
        }

    @JvmName("changeCount")
    fun setCount(count: Int) {
        this.count = count
    }

    @JvmName("changeSelectedColor")
    fun setSelectedColor(color: Int) {
        selectedColor = color
    }

    fun setSelected(position: Int) {
        if (position in 0 until count) {
            selection = position
            invalidate()
        }
    }

    fun onPageSelected(position: Int) = setSelected(position)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val w = paddingLeft + paddingRight + count * 2 * radius + maxOf(0, count - 1) * gap
        val h = paddingTop + paddingBottom + 2 * radius
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        val total = count * 2 * radius + maxOf(0, count - 1) * gap
        var x = (width - total) / 2f + radius
        val y = height / 2f
        for (i in 0 until count) {
            paint.color = if (i == selection) selectedColor else unselectedColor
            canvas.drawCircle(x, y, radius.toFloat(), paint)
            x += 2 * radius + gap
        }
    }
}
