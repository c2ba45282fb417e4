/*
 * Member rows in the home row layout, with registrationId as the item key. Each row shows the
 * member's name as its title and entityName as its subtitle, and no image is passed.
 */
package com.dalnobex.event.ui.exhibitor.detail.adapter

import android.content.Context
import com.dalnobex.event.R
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.networking.b2b.allpeople.AllPeople
import com.dalnobex.event.ui.home.adapter.HomeListAdapter

/** An organisation's members: name and company. */
class OrganizationMembersAdapter(context: Context, listener: OnRecyclerViewClickListener) :
    HomeListAdapter<AllPeople>(context, listener, R.layout.home_row_item_view) {

    override fun itemKey(item: AllPeople) = item.registrationId.toLong()

    override fun bind(row: Holder, item: AllPeople) = row.show(item.name, item.entityName)
}
