/*
 * A text view that exposes a helper to tint all of its compound drawables with one colour through
 * TextViewCompat.
 */
package com.dalnobex.event.utils

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.TextViewCompat

/** A text view whose compound drawables can be tinted through [richDrawableHelper]. */
class TextViewRichDrawable @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    /**
     * Bound to this view, so the helper tints only this view's drawables.
     */
    val richDrawableHelper = RichDrawableHelper(this)

    class RichDrawableHelper(private val textView: TextView) {
        fun applyDrawableTint(color: Int) {
            // The start, top, end and bottom drawables all get the same single-colour tint.
            TextViewCompat.setCompoundDrawableTintList(textView, ColorStateList.valueOf(color))
        }
    }
}
