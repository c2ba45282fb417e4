package com.dalnobex.event.filter

/** One row of the filter sheet: its label, the sort/filter id it applies and the section it sits in. */
class FilterModel(val label: String, val sortById: Int, val section: String) {
    /**
     * Starts false. FilterListAdapter.selectItem flips it on a tap.
     */
    var isSelected = false
}
