/*
 * Maps each offset callback to one of three states, with everything between the ends as IDLE, and
 * reports only changes, so subclasses also hear when the bar leaves either end.
 */
package com.dalnobex.event.utils

import com.google.android.material.appbar.AppBarLayout
import kotlin.math.abs

/** Reports when an app bar becomes fully expanded, fully collapsed or in between. */
abstract class AppBarStateChangedListener : AppBarLayout.OnOffsetChangedListener {

    enum class State { EXPANDED, COLLAPSED, IDLE }

    /**
     * Starting at IDLE means a first in-between offset is not reported, but a first offset of 0
     * is.
     */
    private var currentState = State.IDLE

    override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
        val state = when {
            verticalOffset == 0 -> State.EXPANDED
            appBarLayout != null && abs(verticalOffset) >= appBarLayout.totalScrollRange -> State.COLLAPSED
            else -> State.IDLE
        }
        if (state != currentState) {
            currentState = state
            onStateChanged(appBarLayout, state)
        }
    }

    abstract fun onStateChanged(appBarLayout: AppBarLayout?, state: State)
}
