/*
 * Binds products into the shared home card layout by giving HomeListAdapter a stable key and the
 * text and image of each card.
 */
package com.dalnobex.event.ui.product.list.adapter

import android.content.Context
import com.dalnobex.event.R
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.networking.response.syncresponse.exhibitor.RMExhibitorProduct
import com.dalnobex.event.ui.home.adapter.HomeListAdapter

/** Products on home and in the product lists: first image, name and description. */
class HomeProductListAdapter(context: Context, listener: OnRecyclerViewClickListener) :
    HomeListAdapter<RMExhibitorProduct>(context, listener, R.layout.home_card_item_view) {

    /**
     * The product id serves as the item's stable key.
     */
    override fun itemKey(item: RMExhibitorProduct) = item.exhibitorProductId.toLong()

    /**
     * Only the first image whose type is 0 is shown; with none, the image path is null.
     */
    override fun bind(row: Holder, item: RMExhibitorProduct) =
        row.show(item.name, item.description, item.productImages.firstOrNull { it.type == 0 }?.path)
}
