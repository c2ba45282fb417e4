package com.dalnobex.event.helper.multiselect

/** How the multi-select dialog shows and marks items of type T. */
interface MultiSelectCallBack<T> {
    val primaryColor: Int
    fun getLabel(item: T): String
    fun isChecked(item: T): Boolean
    /**
     * Called for every item on OK, with false for the unchecked ones.
     */
    fun setChecked(item: T, checked: Boolean)
}
