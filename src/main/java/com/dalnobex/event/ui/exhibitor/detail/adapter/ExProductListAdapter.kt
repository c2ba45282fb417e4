/*
 * Product cards for one exhibitor, keyed by exhibitorProductId. Each card shows the product name
 * with no subtitle, and the path of the first image of type 0; if no image has that type, no path
 * is passed.
 */
package com.dalnobex.event.ui.exhibitor.detail.adapter

import android.content.Context
import com.dalnobex.event.R
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.networking.response.syncresponse.exhibitor.RMExhibitorProduct
import com.dalnobex.event.ui.home.adapter.HomeListAdapter

/** An exhibitor's products: first image and name. */
class ExProductListAdapter(context: Context, listener: OnRecyclerViewClickListener) :
    HomeListAdapter<RMExhibitorProduct>(context, listener, R.layout.home_card_item_view) {

    override fun itemKey(item: RMExhibitorProduct) = item.exhibitorProductId.toLong()

    override fun bind(row: Holder, item: RMExhibitorProduct) =
        row.show(item.name, null, item.productImages.firstOrNull { it.type == 0 }?.path)
}
