/*
 * Adds a tappable end icon to a text field that switches it between masked and plain text. The
 * state is kept in textVisible. updateIcon picks the matching icon, tints it, and puts it in the
 * end slot while keeping the other three compound drawables. onTouchEvent flips the state when a
 * finger lifts on that icon.
 */
package com.dalnobex.event.utils

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.text.method.PasswordTransformationMethod
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.dalnobex.event.R
import com.google.android.material.textfield.TextInputEditText

/** A hidden-text field with an end icon that shows or hides the text. */
class ShowHidePasswordEditText @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = com.google.android.material.R.attr.editTextStyle
) : TextInputEditText(context, attrs, defStyleAttr) {

    /**
     * Each icon is mutated and wrapped once, so tinting it doesn't change other users of the same
     * drawable.
     */
    private val showIcon: Drawable = icon(R.drawable.ic_visibility)
    private val hideIcon: Drawable = icon(R.drawable.ic_visibility_off)
    private var textVisible = false

    var showPasswordToggle = true
        set(value) {
            field = value
            // Both setters refresh the icon, so a change shows at once.
            updateIcon()
        }

    var tintColor = ContextCompat.getColor(context, R.color.md_grey_500)
        set(value) {
            field = value
            updateIcon()
        }

    init {
        // Text starts masked, matching the false value of textVisible.
        transformationMethod = PasswordTransformationMethod.getInstance()
        // Runs after the icons and tintColor are set, because properties are initialised in
        // declaration order before this block.
        updateIcon()
    }

    private fun icon(id: Int) = DrawableCompat.wrap(ContextCompat.getDrawable(context, id)!!.mutate())

    private fun updateIcon() {
        val icon = if (textVisible) hideIcon else showIcon
        DrawableCompat.setTint(icon, tintColor)
        val d = compoundDrawablesRelative
        // Only index 2, the end slot, changes; the start, top and bottom drawables stay as they
        // are.
        setCompoundDrawablesRelativeWithIntrinsicBounds(d[0], d[1], if (showPasswordToggle) icon else null, d[3])
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val icon = compoundDrawablesRelative[2]
        // Only a lift toggles, so down and move events still go through the normal text-field
        // handling.
        if (event.action == MotionEvent.ACTION_UP && showPasswordToggle && icon != null && isOnEndIcon(event.x, icon)) {
            textVisible = !textVisible
            transformationMethod = if (textVisible) null else PasswordTransformationMethod.getInstance()
            setSelection(text?.length ?: 0)
            updateIcon()
            // The touch is consumed, so the tap on the icon isn't also handled by the text field.
            return true
        }
        return super.onTouchEvent(event)
    }
}
