package com.dalnobex.event.ui.b2b.allpeople.list.adapter

/** A header over [count] people starting at [firstPosition] of the list; [sectionedPosition] is its row. */
class AllPeopleSection(val firstPosition: Int, val title: String, var count: Int = 0) {
    /**
     * Stays 0, the first row, until it is assigned.
     */
    var sectionedPosition = 0
    var image: String? = null
}
