/*
 * Shows each Meeting as a home row through HomeListAdapter, keyed by meetingId, with its date and
 * its title or, when the title is null, the meeting_number string filled with the id.
 */
package com.dalnobex.event.ui.b2b.agenda.adapter

import android.content.Context
import com.dalnobex.event.R
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.networking.b2b.meeting.Meeting
import com.dalnobex.event.ui.home.adapter.HomeListAdapter

/** Confirmed meetings on home: the meeting and its date (shown in [timeZone]). */
class HomeUpcomingMeetingsAdapter(timeZone: String, showStatus: Boolean, context: Context,
                                  listener: OnRecyclerViewClickListener) :
    HomeListAdapter<Meeting>(context, listener, R.layout.home_row_item_view) {

    override fun itemKey(item: Meeting) = item.meetingId.toLong()

    override fun bind(row: Holder, item: Meeting) =
        row.show(item.title ?: context.getString(R.string.meeting_number, item.meetingId), item.dateOfMeeting)
}
