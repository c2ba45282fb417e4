/*
 * Binds AllPeople rows to the shared home card layout, keyed by registration id for stable ids.
 */
package com.dalnobex.event.ui.home.adapter

import android.content.Context
import com.dalnobex.event.R
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.networking.b2b.allpeople.AllPeople

/** Recommended people on home: photo, name and company. */
class AllRecommendedPeopleAdapter(context: Context, listener: OnRecyclerViewClickListener) :
    HomeListAdapter<AllPeople>(context, listener, R.layout.home_card_item_view) {

    override fun itemKey(item: AllPeople) = item.registrationId.toLong()

    /**
     * Falls back to name only when completeName is null; an empty completeName is shown as it is.
     */
    override fun bind(row: Holder, item: AllPeople) = row.show(item.completeName ?: item.name, item.entityName, item.profilePicture)
}
