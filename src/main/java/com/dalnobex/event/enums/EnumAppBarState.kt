package com.dalnobex.event.enums

/** Saved app-bar state: 0 expanded (a saved 1 means collapsed). */
enum class EnumAppBarState(val value: Int) {
    EXPANDED(0)
}
