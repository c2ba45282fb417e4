/*
 * Brand cards keyed by brand id. Each card shows the brand's name with no subtitle, and its logo
 * path, in the shared card layout.
 */
package com.dalnobex.event.ui.exhibitor.detail.adapter

import android.content.Context
import com.dalnobex.event.R
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.networking.b2b.exhibitor.Brands
import com.dalnobex.event.ui.home.adapter.HomeListAdapter

/** The brands an exhibitor shows: logo and name. */
class ExhibitorBrandsAdapter(context: Context, listener: OnRecyclerViewClickListener) :
    HomeListAdapter<Brands>(context, listener, R.layout.home_card_item_view) {

    override fun itemKey(item: Brands) = item.id.toLong()

    override fun bind(row: Holder, item: Brands) = row.show(item.name, null, item.logo)
}
