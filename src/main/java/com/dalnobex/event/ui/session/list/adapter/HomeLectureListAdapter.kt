/*
 * Binds an RMLecture row on the shared home row layout. The title is shown in the primary colour,
 * with a second line of time and an optional place.
 */
package com.dalnobex.event.ui.session.list.adapter

import android.content.Context
import com.dalnobex.event.R
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.networking.response.syncresponse.lectures.RMLecture
import com.dalnobex.event.ui.home.adapter.HomeListAdapter

/** Upcoming lectures on home: name, then time and place (with the date when not from home). */
class HomeLectureListAdapter(context: Context, listener: OnRecyclerViewClickListener) :
    HomeListAdapter<RMLecture>(context, listener, R.layout.home_row_item_view) {

    private var fromHome = false
    private var loggedIn = false

    fun setFromHome(fromHome: Boolean) {
        this.fromHome = fromHome
    }

    fun setLoggedIn(loggedIn: Boolean) {
        this.loggedIn = loggedIn
    }

    override fun itemKey(item: RMLecture) = item.id.toLong()

    override fun bind(row: Holder, item: RMLecture) {
        val time = "${item.startUITime} - ${item.endUITime}"
        // With no location or no location name, the place part is empty. From home the line reads
        // "start - end | place"; elsewhere it reads "date start - end | place".
        val place = item.location?.name?.let { " | $it" } ?: ""
        row.show(item.name, (if (fromHome) time else "${item.startUIDate} $time") + place)
        row.title.setTextColor(mPrimaryColor)
    }
}
