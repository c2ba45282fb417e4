package com.dalnobex.event.enums

/** Saved app-bar state: 0 expanded, 1 collapsed. */
enum class EnumAppBarState(val value: Int) {
    /**
     * Keep each value fixed. The number stored is value, not the ordinal.
     */
    EXPANDED(0),
    COLLAPSED(1)
}
