/*
 * Inflates a caption layout into a FrameLayout and gives it a rounded background that changes with
 * the view state. The constructor reads the caption text, corner radius, caption color and fill
 * color from XML, then passes them through setText and updateCardBackgroundColor. The corner
 * radius is read only here, so every later background rebuild reuses it.
 */
package com.dalnobex.event.custom

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.dalnobex.event.R
import com.dalnobex.event.helper.StateDrawableBuilder
import com.dalnobex.event.utils.ColorUtil
import com.dalnobex.event.utils.DrawableUtil

/**
 * Button-like view with a text label and a rounded, state-aware background.
 * Text, text color, background color and corner radius can be set from XML.
 */
class CardButton @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private lateinit var textView: AppCompatTextView

    private var textColor: Int = Color.WHITE
    private var mBgColor: Int = Color.BLACK
    /**
     * Read once from the theme's colorAccent. It is the fill color when there are no XML
     * attributes or when cb_fillColor is missing.
     */
    private val mAccentColor: Int
    private var mText: String? = null
    /**
     * A pixel value from getDimension, 0 when cb_radius is absent. It is never reassigned after
     * construction, so every drawable built by updateCardBackgroundColor shares it.
     */
    private var mCornerRadius: Float = 0.toFloat()

    init {

        textView = AppCompatTextView(context)
        textColor = Color.WHITE
        mBgColor = Color.BLACK
        mAccentColor = ColorUtil.getAttributeColor(context, R.attr.colorAccent)
        setEnabled(true)
        val inflate = View.inflate(context, R.layout.layout_button_card, this)
        textView = inflate.findViewById(R.id.text1)
        // The first matching state set wins. An enabled view gets white, and the empty set matches
        // every other case.
        textView.setTextColor(ColorStateList(
                arrayOf(intArrayOf(android.R.attr.state_enabled), intArrayOf()),
                intArrayOf(Color.WHITE, ContextCompat.getColor(context, R.color.md_grey_200))
        ))

        if (attrs != null) {
            val obtainStyledAttributes = context.obtainStyledAttributes(attrs, R.styleable.CardButton)
            mText = obtainStyledAttributes.getString(R.styleable.CardButton_cb_captionText)
            mCornerRadius = obtainStyledAttributes.getDimension(R.styleable.CardButton_cb_radius, 0f)

            // Text color, a color reference or a literal; white when absent.
            textColor = obtainStyledAttributes.getColor(R.styleable.CardButton_cb_captionColor, textColor)
            // Defaults to the theme accent when the fill colour is absent, so an undeclared background
            // still matches the app theme.
            mBgColor = obtainStyledAttributes.getColor(R.styleable.CardButton_cb_fillColor, mAccentColor)
            obtainStyledAttributes.recycle()
        } else {
            // With no XML attributes, the text stays null, the radius stays 0, the caption stays
            // white and the fill becomes the accent.
            mBgColor = mAccentColor
        }

        textView.setTextColor(textColor)
        setText(mText)
        // Must run after mCornerRadius has been read, because the radius is built into each state
        // drawable.
        updateCardBackgroundColor(mBgColor)

    }

    fun setText(text: String?) {
        mText = text
        textView.text = text
    }

    /**
     * Builds four same-radius shapes. Normal and selected use color, disabled always uses
     * Color.LTGRAY whatever the input, and pressed uses ColorUtil.manipulateColor(color, 0.8f).
     * The result replaces the whole view background, so calling this again discards the previous
     * state list.
     */
    fun updateCardBackgroundColor(@ColorInt color: Int) {
        mBgColor = color
        background = StateDrawableBuilder()
                .setNormalDrawable(DrawableUtil.getShapeDrawable(mCornerRadius, color))
                .setDisabledDrawable(DrawableUtil.getShapeDrawable(mCornerRadius, Color.LTGRAY))
                .setSelectedDrawable(DrawableUtil.getShapeDrawable(mCornerRadius, color))
                .setPressedDrawable(DrawableUtil.getShapeDrawable(mCornerRadius, ColorUtil.manipulateColor(color, 0.8f)))
                .build()
    }


}
