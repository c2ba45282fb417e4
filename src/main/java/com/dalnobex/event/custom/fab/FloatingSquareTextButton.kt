package com.dalnobex.event.custom.fab

import android.content.Context
import android.util.AttributeSet
import com.rd.utils.DensityUtils

/** A floating button with square corners and a text title. */
class FloatingSquareTextButton @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FloatingTextButton(context, attrs, defStyleAttr) {

    init {
        // Replaces the 24 dp pill radius, because the parent's init runs first.
        radius = DensityUtils.dpToPx(4).toFloat()
    }

    /** Fills the button with [color] in place of its theme colour. */
    fun setAndRemoveColor(color: Int) {
        // Replaces the accent colour set by the parent.
        setCardBackgroundColor(color)
    }
}
