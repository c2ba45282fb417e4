/*
 * Exhibitor cards keyed by exhibitorId. Each card shows the catalogue name as its title, the booth
 * number as its subtitle and the logo path as its image.
 */
package com.dalnobex.event.ui.exhibitor.list.adapter

import android.content.Context
import com.dalnobex.event.R
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.networking.response.syncresponse.exhibitor.RMExhibitor
import com.dalnobex.event.ui.home.adapter.HomeListAdapter

/** Exhibitors on home: logo, catalogue name and booth. */
class ExhibitorHomeListAdapter(context: Context, listener: OnRecyclerViewClickListener) :
    HomeListAdapter<RMExhibitor>(context, listener, R.layout.home_card_item_view) {

    override fun itemKey(item: RMExhibitor) = item.exhibitorId.toLong()

    override fun bind(row: Holder, item: RMExhibitor) = row.show(item.catalogName, item.boothNumber, item.logo)
}
