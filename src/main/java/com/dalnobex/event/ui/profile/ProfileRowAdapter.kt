/*
 * Shows profile rows in the shared home row layout, keyed by their label.
 */
package com.dalnobex.event.ui.profile

import android.content.Context
import com.dalnobex.event.R
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.ui.home.adapter.HomeListAdapter

/** The profile's rows: a label over its value. */
class ProfileRowAdapter(context: Context, listener: OnRecyclerViewClickListener?) :
    HomeListAdapter<ProfileRowDetail>(context, listener, R.layout.home_row_item_view) {

    /**
     * The label's hash serves as the row key.
     */
    override fun itemKey(item: ProfileRowDetail) = item.title.hashCode().toLong()

    /**
     * Null, empty or blank values show as "-".
     */
    override fun bind(row: Holder, item: ProfileRowDetail) = row.show(item.title, if (item.value.isNullOrBlank()) "-" else item.value)
}
