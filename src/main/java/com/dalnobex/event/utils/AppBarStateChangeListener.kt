/*
 * Turns the app bar's offset callbacks into one call per end reached: offset 0 means expanded, an
 * offset reaching the scroll range means collapsed, and offsets in between are ignored.
 */
package com.dalnobex.event.utils

import com.dalnobex.event.enums.EnumAppBarState
import com.google.android.material.appbar.AppBarLayout
import kotlin.math.abs

/** Reports when an app bar becomes fully expanded or fully collapsed. */
abstract class AppBarStateChangeListener : AppBarLayout.OnOffsetChangedListener {

    /**
     * Null at first, so whichever end is seen first is always reported.
     */
    private var currentState: EnumAppBarState? = null

    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        val state = when {
            verticalOffset == 0 -> EnumAppBarState.EXPANDED
            abs(verticalOffset) >= appBarLayout.totalScrollRange -> EnumAppBarState.COLLAPSED
            else -> return
        }
        if (state != currentState) {
            currentState = state
            onStateChanged(appBarLayout, state, verticalOffset)
        }
    }

    abstract fun onStateChanged(appBarLayout: AppBarLayout, state: EnumAppBarState, i: Int)
}
