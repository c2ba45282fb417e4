/*
 * updateIcon sets the end compound drawable in one place and runs after every text change and each
 * change of showClearIcon or tintColor; onTouchEvent clears the text only when the end slot holds
 * clearIcon itself and isOnEndIcon places the release on it.
 */
package com.dalnobex.event.utils

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.dalnobex.event.R
import com.google.android.material.textfield.TextInputEditText

/** A text field with an end icon that clears it; the icon shows while there is text. */
class ClearAbleInputEditText @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = com.google.android.material.R.attr.editTextStyle
) : TextInputEditText(context, attrs, defStyleAttr) {

    /**
     * mutate gives this view its own drawable state, so tinting does not affect other uses of
     * ic_clear; the !! throws at construction if the resource cannot load.
     */
    private val clearIcon: Drawable = DrawableCompat.wrap(ContextCompat.getDrawable(context, R.drawable.ic_clear)!!.mutate())

    var showClearIcon = true
        set(value) {
            field = value
            updateIcon()
        }

    var tintColor = ContextCompat.getColor(context, R.color.md_grey_500)
        set(value) {
            field = value
            updateIcon()
        }

    init {
        afterTextChanged { updateIcon() }
        updateIcon()
    }

    /**
     * The property already produces a JVM setter named setShowClearIcon, so this function needs
     * another JVM name to avoid a clash.
     */
    @JvmName("changeShowClearIcon")
    fun setShowClearIcon(show: Boolean) {
        showClearIcon = show
    }

    private fun updateIcon() {
        DrawableCompat.setTint(clearIcon, tintColor)
        val end = if (showClearIcon && !text.isNullOrEmpty()) clearIcon else null
        val d = compoundDrawablesRelative
        setCompoundDrawablesRelativeWithIntrinsicBounds(d[0], d[1], end, d[3])
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP && compoundDrawablesRelative[2] === clearIcon &&
            isOnEndIcon(event.x, clearIcon)
        ) {
            text?.clear()
            return true
        }
        return super.onTouchEvent(event)
    }
}

/** True when [x] falls on the end icon [icon] of this text view. */
internal fun android.widget.TextView.isOnEndIcon(x: Float, icon: Drawable): Boolean {
    val rtl = layoutDirection == android.view.View.LAYOUT_DIRECTION_RTL
    val size = icon.intrinsicWidth + compoundDrawablePadding
    // The hit zone is a band as wide as the icon plus compoundDrawablePadding, at the left in
    // right-to-left layouts and at the right otherwise; e.g. width 400, paddingEnd 16, icon 24 and
    // padding 8 accept x from 352.
    return if (rtl) x <= paddingStart + size else x >= width - paddingEnd - size
}
