/*
 * Binds an RMSession row on the shared home row layout. The name is the title, in the primary
 * colour, and the second line reads "date start - end".
 */
package com.dalnobex.event.ui.session.list.adapter

import android.content.Context
import com.dalnobex.event.R
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.networking.response.syncresponse.sessions.RMSession
import com.dalnobex.event.ui.home.adapter.HomeListAdapter

/** Live and upcoming sessions on home: name, then date and time. */
class HomeSessionListAdapter(context: Context, listener: OnRecyclerViewClickListener) :
    HomeListAdapter<RMSession>(context, listener, R.layout.home_row_item_view) {

    private var loggedIn = false

    fun setLoggedIn(loggedIn: Boolean) {
        this.loggedIn = loggedIn
    }

    /**
     * Rows are keyed by the session id as a Long.
     */
    override fun itemKey(item: RMSession) = item.id.toLong()

    override fun bind(row: Holder, item: RMSession) {
        row.show(item.name, "${item.startUIDate} ${item.startUITime} - ${item.endUITime}")
        row.title.setTextColor(mPrimaryColor)
    }
}
