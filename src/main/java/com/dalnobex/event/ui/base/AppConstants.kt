package com.dalnobex.event.ui.base

/** Saved-state keys, extras and the little app-wide state the screens share. */
object AppConstants {
    /**
     * These are keys for saved state and extras; renaming one loses values saved under the old
     * name.
     */
    const val BOTTOM_BAR_STATE = "bottom_bar_state"
    const val SCROLL_X = "scroll_x"
    const val SCROLL_Y = "scroll_y"
    const val ACTIVE_TAB = "active_tab"
    const val APP_BAR_STATE = "app_bar_state"
    const val FILTER_APPLIED = "filter_applied"
    const val APPLIED_FILTER = "applied_filter"
    const val APPLIED_FILTER_POSITION = "applied_filter_position"
    const val SELECTED_POSITIONS = "selected_positions"
    const val FILTER_TEXT = "filter_text"
    const val SORTING_POSITION = "sorting_position"
    const val APP_EXTRA_MODULES = "app_extra_modules"
    const val SPONSOR = 1
    const val PARTNER = 2

    /** True while a sync runs, so home does not start another. */
    var syncInProcess = false
    /**
     * Held in memory only, so it is lost with the process.
     */
    var eventTimeZone: String? = null
}
