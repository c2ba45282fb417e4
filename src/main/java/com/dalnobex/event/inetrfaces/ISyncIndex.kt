package com.dalnobex.event.inetrfaces

/** Told which page of a pager is the active one. */
interface ISyncIndex {
    /**
     * index is the pager's page position, counted from zero.
     */
    fun onActiveIndex(index: Int)
}
