package com.dalnobex.event.utils

import androidx.core.widget.NestedScrollView

/** Calls [onHide] while the view scrolls down and [onShow] while it scrolls up. */
abstract class NestedScrollViewBehaviour : NestedScrollView.OnScrollChangeListener {

    override fun onScrollChange(v: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        // Runs on every scroll step, so each one can fire again many times in a row. An unchanged
        // position calls neither.
        if (scrollY > oldScrollY) onHide() else if (scrollY < oldScrollY) onShow()
    }

    abstract fun onHide()
    abstract fun onShow()
}
