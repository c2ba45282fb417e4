/*
 * Builds a CardView around one centred white text view. The init block sets the elevation and
 * corners, fills the card with the theme's accent colour and copies floating_title from XML into
 * title, which only reads and writes the text view.
 */
package com.dalnobex.event.custom.fab

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import com.dalnobex.event.R
import com.dalnobex.event.utils.ColorUtil
import com.rd.utils.DensityUtils

/** A floating pill-shaped button with a text [title]. */
open class FloatingTextButton @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : CardView(context, attrs, defStyleAttr) {

    /**
     * Built before init runs, so init can add it and set its text; the padding is 20dp at the
     * sides and 10dp at top and bottom.
     */
    protected val titleView = AppCompatTextView(context).apply {
        setTextColor(Color.WHITE)
        gravity = Gravity.CENTER
        val h = DensityUtils.dpToPx(20)
        val v = DensityUtils.dpToPx(10)
        setPadding(h, v, h, v)
    }

    var title: CharSequence?
        get() = titleView.text
        set(value) {
            titleView.text = value
        }

    init {
        addView(titleView, FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        cardElevation = DensityUtils.dpToPx(6).toFloat()
        radius = DensityUtils.dpToPx(24).toFloat()
        isClickable = true
        setCardBackgroundColor(ColorUtil.getAttributeColor(context, R.attr.colorAccent))
        // The typed array is read first and then recycled; it must not be used after recycle.
        context.obtainStyledAttributes(attrs, R.styleable.FloatingTextButton).apply {
            title = getString(R.styleable.FloatingTextButton_floating_title)
            recycle()
        }
    }
}
