/*
 * Extends the material text field so that a compound drawable for each side can be given through
 * the met_ attributes. init runs from every constructor and merges the XML drawables with the ones
 * already on the view, keeping whichever slot family is in use, relative or absolute. setTintColor
 * tints all four sides: through a tint list on API 23 and later, or by wrapping each drawable on
 * older versions.
 */
package com.dalnobex.event.custom

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.AttributeSet
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.google.android.material.textfield.TextInputEditText
import com.dalnobex.event.R

class MyAppCompatEditText : TextInputEditText {
    private var drawableLeft: Drawable? = null
    var drawableRight: Drawable? = null
    var drawableBottom: Drawable? = null
    var drawableTop: Drawable? = null
    /**
     * Records the last color given to setTintColor. It starts as md_grey_500 and is never applied
     * by itself.
     */
    var color = ContextCompat.getColor(context,R.color.md_grey_500);

    /**
     * Start/end drawables from the layout keep the relative slots (index 0 is start, index 2 is
     * end); otherwise the absolute left/right ones are used.
     */
    private val usesRelativeDrawables: Boolean
        get() = compoundDrawablesRelative.let { it[0] != null || it[2] != null }

    constructor(context: Context) : super(context) {
        init(context, null, 0)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        init(context, attrs, defStyle)
    }

    internal fun init(context: Context, attrs: AttributeSet?, defStyle: Int) {

        Log.d("MyAppCompatEditText", "####init")
        val a = context.theme.obtainStyledAttributes(
                attrs, R.styleable.MyAppCompatEditText, defStyle, 0)

        if (a != null) {
            // The met_ drawables are read only from API 21; on older versions the typed array is
            // just recycled.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                drawableLeft = a.getDrawable(R.styleable.MyAppCompatEditText_met_drawableLeft)
                drawableRight = a.getDrawable(R.styleable.MyAppCompatEditText_met_drawableRight)

                drawableBottom = a.getDrawable(R.styleable.MyAppCompatEditText_met_drawableBottom)
                drawableTop = a.getDrawable(R.styleable.MyAppCompatEditText_met_drawableTop)

                val relative = usesRelativeDrawables
                val drawables = if (relative) compoundDrawablesRelative else compoundDrawables

                // Each met_ side takes priority over the existing drawable. Example: with a layout
                // drawableEnd X and met_drawableLeft L, relative is true and drawables is [null,
                // null, X, null], so L goes to the start slot and X stays at end.
                val left = drawableLeft ?: drawables[0]
                val top = drawableTop ?: drawables[1]
                val right = drawableRight ?: drawables[2]
                val bottom = drawableBottom ?: drawables[3]


                // Intrinsic bounds size each drawable at its own width and height.
                if (relative) setCompoundDrawablesRelativeWithIntrinsicBounds(left, top, right, bottom)
                else setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom)
            }

            a.recycle()
        }
    }

    fun setTintColor(color: Int){
        this.color = color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Tints every compound drawable at once with a single-state tint list.
            setCompoundDrawableTintList(ColorStateList.valueOf(color))
        } else {
            val relative = usesRelativeDrawables
            val drawables = if (relative) compoundDrawablesRelative else compoundDrawables
            val resultDrawables = ArrayList<Drawable?>(drawables.size)
            for (d in drawables) {
                // we want to tint *every* drawable
                val dr: Drawable? = d?.let {
                    // Before API 23, each non-null drawable is wrapped so it can be tinted with
                    // SRC_ATOP. Null slots stay null, so the four positions keep their order.
                    val wrappedDrawable = DrawableCompat.wrap(it)
                    DrawableCompat.setTint(wrappedDrawable, color)

                    DrawableCompat.setTintMode(wrappedDrawable,
                        PorterDuff.Mode.SRC_ATOP)
                    wrappedDrawable
                }
                resultDrawables.add(dr)
            }
            // The sides given in XML are already on the view since init, so they are tinted too.
            val left = resultDrawables[0]
            val top = resultDrawables[1]
            val right = resultDrawables[2]
            val bottom = resultDrawables[3]
            // Reapplying to the same slot family keeps start and end drawables from moving to the
            // left and right slots.
            if (relative) setCompoundDrawablesRelativeWithIntrinsicBounds(left, top, right, bottom)
            else setCompoundDrawablesWithIntrinsicBounds(left,
                top,
                right,
                bottom)
        }
    }
}
