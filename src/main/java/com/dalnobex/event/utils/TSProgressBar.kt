/*
 * A ProgressBar in the platform's round style, forced to be indeterminate, whose spinner colour is
 * set with setOuterColor.
 */
package com.dalnobex.event.utils

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.widget.ProgressBar

/** An indeterminate round progress bar whose colour can be set. */
class TSProgressBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.progressBarStyle
) : ProgressBar(context, attrs, defStyleAttr) {

    init {
        isIndeterminate = true
    }

    fun setOuterColor(color: Int) {
        // Uses one colour for all states through the indeterminate tint.
        indeterminateTintList = ColorStateList.valueOf(color)
    }
}
