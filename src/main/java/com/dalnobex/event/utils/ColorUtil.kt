/*
 * Collects stateless colour helpers, all @JvmStatic so Java calls them as static methods. In the
 * edit state list the empty state set comes last because it matches any view, so grey applies only
 * when neither focused nor activated matched first.
 */
package com.dalnobex.event.utils

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.UnderlineSpan
import android.util.TypedValue
import androidx.core.content.ContextCompat
import com.dalnobex.event.R
import kotlin.math.min
import kotlin.math.roundToInt

object ColorUtil {

    @JvmStatic
    fun getAttributeColor(context: Context, attr: Int): Int {
        val value = TypedValue()
        context.theme.resolveAttribute(attr, value, true)
        // A colour resource is read through resourceId so the context's colour lookup applies; a
        // literal colour in the theme leaves resourceId 0 and sits in data.
        return if (value.resourceId != 0) ContextCompat.getColor(context, value.resourceId) else value.data
    }

    /** Scales the RGB channels by [factor] (below 1 darkens), keeping alpha. */
    @JvmStatic
    fun manipulateColor(color: Int, factor: Float): Int = Color.argb(
        Color.alpha(color),
        min((Color.red(color) * factor).roundToInt(), 255),
        min((Color.green(color) * factor).roundToInt(), 255),
        min((Color.blue(color) * factor).roundToInt(), 255)
    )

    /**
     * Only alpha is scaled, e.g. factor 0.5 on alpha 255 gives 127.5, rounded to 128.
     */
    @JvmStatic
    fun adjustAlpha(color: Int, factor: Float): Int =
        Color.argb((Color.alpha(color) * factor).roundToInt(), Color.red(color), Color.green(color), Color.blue(color))

    @JvmStatic
    fun setColorStateList(color: Int): ColorStateList = ColorStateList.valueOf(color)

    /** [color] while focused or activated, grey otherwise. */
    @JvmStatic
    fun getEditColorStateList(context: Context, color: Int): ColorStateList = ColorStateList(
        arrayOf(intArrayOf(android.R.attr.state_focused), intArrayOf(android.R.attr.state_activated), intArrayOf()),
        intArrayOf(color, color, ContextCompat.getColor(context, R.color.md_grey_500))
    )

    @JvmStatic
    fun getUnderLineSpan(text: String): SpannableString = SpannableString(text).apply {
        // EXCLUSIVE_EXCLUSIVE keeps text later inserted at either end out of the underline.
        setSpan(UnderlineSpan(), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}
