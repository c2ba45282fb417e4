/*
 * Turns scroll deltas into hide and show calls, each fired once per direction until the opposite
 * one triggers.
 */
package com.dalnobex.event.utils

import androidx.recyclerview.widget.RecyclerView

/** Calls [onHide] after a scroll down and [onShow] after a scroll up of more than 20 pixels. */
abstract class HideShowScrollListener : RecyclerView.OnScrollListener() {

    private var scrolledDistance = 0
    private var controlsVisible = true

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        // Distance accumulates while scrolling in the direction that would toggle the controls and
        // restarts from dy on a turn; with controls visible, dy 8, 8, 8 sums to 24 and hides them.
        if (controlsVisible == dy > 0) scrolledDistance += dy else scrolledDistance = dy
        if (controlsVisible && scrolledDistance > THRESHOLD) {
            setControlsVisible(false)
            onHide()
        } else if (!controlsVisible && scrolledDistance < -THRESHOLD) {
            setControlsVisible(true)
            onShow()
        }
    }

    fun setControlsVisible(visible: Boolean) {
        controlsVisible = visible
        scrolledDistance = 0
    }

    abstract fun onHide()
    abstract fun onShow()

    private companion object {
        const val THRESHOLD = 20
    }
}
