package com.dalnobex.event.helper.recyclerview.section

/** Maps a position in a sectioned list (headers included) to the item position, or NO_POSITION. */
interface IRealmSectionPosition {
    /**
     * FilterSectionAdapter also returns NO_POSITION when given NO_POSITION.
     */
    fun getSectionedPosition(position: Int): Int
}
