package com.dalnobex.event.utils

import android.content.Context
import android.util.AttributeSet
import androidx.core.widget.NestedScrollView

/** A NestedScrollView whose scroll listener can be paused ([setAddListener]) and removed. */
class InteractiveNestedScrollView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : NestedScrollView(context, attrs, defStyleAttr) {

    private var listener: OnScrollChangeListener? = null
    private var dispatch = true

    /**
     * The listener is stored and wrapped, so [dispatch] can stop delivery without losing it.
     * Setting a new listener replaces the old one.
     */
    override fun setOnScrollChangeListener(l: OnScrollChangeListener?) {
        listener = l
        super.setOnScrollChangeListener(OnScrollChangeListener { v, x, y, oldX, oldY ->
            if (dispatch) listener?.onScrollChange(v, x, y, oldX, oldY)
        })
    }

    /** While false, scroll changes are not passed to the listener. */
    fun setAddListener(add: Boolean) {
        dispatch = add
    }

    /**
     * Clears both the stored listener and the wrapper, so a later setAddListener(true) delivers
     * nothing.
     */
    fun removeScrollListener() {
        listener = null
        super.setOnScrollChangeListener(null as OnScrollChangeListener?)
    }
}
