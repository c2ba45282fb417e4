package com.dalnobex.event.custom

import android.view.View
import android.widget.AdapterView

/** The item picked in an [AutoCompleteAsSpinner]. */
interface ItemClickListener<T> {
    /**
     * view may be null, so handle that case.
     */
    fun onItemClick(parent: AdapterView<*>, view: View?, id: Long, position: Int, item: T)
}
