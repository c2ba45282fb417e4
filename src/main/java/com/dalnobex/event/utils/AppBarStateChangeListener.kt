package com.dalnobex.event.utils

import com.dalnobex.event.enums.EnumAppBarState
import com.google.android.material.appbar.AppBarLayout
import kotlin.math.abs

/** Reports when an app bar becomes fully expanded, fully collapsed or in between. */
abstract class AppBarStateChangeListener : AppBarLayout.OnOffsetChangedListener {

    private var currentState = EnumAppBarState.IDLE

    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        val state = when {
            verticalOffset == 0 -> EnumAppBarState.EXPANDED
            abs(verticalOffset) >= appBarLayout.totalScrollRange -> EnumAppBarState.COLLAPSED
            else -> EnumAppBarState.IDLE
        }
        if (state != currentState) {
            currentState = state
            onStateChanged(appBarLayout, state, verticalOffset)
        }
    }

    abstract fun onStateChanged(appBarLayout: AppBarLayout, state: EnumAppBarState, i: Int)
}
