package com.dalnobex.event.ui.b2b.allpeople.detail.adapter

import android.content.Context
import com.dalnobex.event.R
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.networking.b2b.meeting.Meeting
import com.dalnobex.event.ui.home.adapter.HomeListAdapter

/** The meetings held with one person: title, date and time, and the meeting's status. */
class MeetingWithUserAdapter(private val timeZone: String, context: Context, listener: OnRecyclerViewClickListener) :
    HomeListAdapter<Meeting>(context, listener, R.layout.home_row_item_view) {
    private var registrationNumber = 0

    /**
     * Must be called before rows are bound.
     */
    fun setRegistrationNumber(registrationNumber: Int) {
        this.registrationNumber = registrationNumber
    }

    /**
     * A meeting's id is its stable row key, so a duplicate id would collide.
     */
    override fun itemKey(item: Meeting) = item.meetingId.toLong()

    /**
     * A meeting with no title is shown by number. A status outside the label array shows an empty
     * label.
     */
    override fun bind(row: Holder, item: Meeting) = row.show(
        item.title ?: context.getString(R.string.meeting_number, item.meetingId),
        "${item.dateOfMeeting.orEmpty()} ${item.startTime.orEmpty()} · ${meetingStatusText(context, item.meetingStatus)}")
}

/** The label of a meeting status (0 pending, 1 confirmed, 2 cancelled, 3 no-show). */
fun meetingStatusText(context: Context, status: Int): String =
    context.resources.getStringArray(R.array.b2b_meeting_status).getOrElse(status) { "" }
