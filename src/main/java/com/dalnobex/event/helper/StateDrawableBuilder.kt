/*
 * Fluent builder that collects up to four drawables and turns them into one StateListDrawable;
 * each setter returns the builder, so calls chain.
 */
package com.dalnobex.event.helper

import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable

/** Builds a StateListDrawable: disabled, pressed and selected states over the normal one. */
class StateDrawableBuilder {
    private var normalDrawable: Drawable? = null
    private var disabledDrawable: Drawable? = null
    private var selectedDrawable: Drawable? = null
    private var pressedDrawable: Drawable? = null

    fun setNormalDrawable(drawable: Drawable?) = apply { normalDrawable = drawable }
    fun setDisabledDrawable(drawable: Drawable?) = apply { disabledDrawable = drawable }
    fun setSelectedDrawable(drawable: Drawable?) = apply { selectedDrawable = drawable }
    fun setPressedDrawable(drawable: Drawable?) = apply { pressedDrawable = drawable }

    fun build() = StateListDrawable().apply {
        // A negative attribute matches when the state is absent, that is, when the view is
        // disabled. StateListDrawable uses the first entry that matches, so disabled wins over
        // pressed, and pressed over selected.
        disabledDrawable?.let { addState(intArrayOf(-android.R.attr.state_enabled), it) }
        pressedDrawable?.let { addState(intArrayOf(android.R.attr.state_pressed), it) }
        selectedDrawable?.let { addState(intArrayOf(android.R.attr.state_selected), it) }
        // The empty state set matches any state, so it must come last to act as the fallback; a
        // drawable left null simply leaves its state out.
        normalDrawable?.let { addState(intArrayOf(), it) }
    }
}
