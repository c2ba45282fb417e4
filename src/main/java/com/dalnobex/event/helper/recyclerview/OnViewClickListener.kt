package com.dalnobex.event.helper.recyclerview

import android.view.View
import android.view.ViewGroup

/** A view holder's click, resolved to its adapter position. */
interface OnViewClickListener {
    /**
     * BaseRecyclerViewHolder never passes NO_POSITION here.
     */
    fun onViewClick(parent: ViewGroup?, view: View, position: Int)
}
