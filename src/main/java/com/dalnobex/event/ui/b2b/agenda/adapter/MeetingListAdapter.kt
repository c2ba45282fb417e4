/*
 * Flattens meetings into ListItem rows, putting a DateGenericItem header before each date's
 * GeneralItem rows. Both kinds bind into a shared text_title; meeting rows also get a
 * times-and-status subtitle and pass clicks to the listener.
 */
package com.dalnobex.event.ui.b2b.agenda.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalnobex.event.R
import com.dalnobex.event.helper.recyclerview.BaseRecyclerViewAdapter
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.networking.b2b.meeting.Meeting
import com.dalnobex.event.ui.b2b.agenda.model.DateGenericItem
import com.dalnobex.event.ui.b2b.agenda.model.GeneralItem
import com.dalnobex.event.ui.b2b.agenda.model.ListItem
import com.dalnobex.event.ui.b2b.allpeople.detail.adapter.meetingStatusText

/** The user's meetings under a header per date, in the order given. */
class MeetingListAdapter(context: Context, listener: OnRecyclerViewClickListener) :
    BaseRecyclerViewAdapter<ListItem, RecyclerView.ViewHolder>(context, listener) {

    /**
     * groupBy keeps first-seen order, so dates A, B, A give header A, the first and third
     * meetings, header B, then the second meeting; a null date groups under an empty header.
     */
    fun setMeetings(meetings: List<Meeting>) = addItems(meetings.groupBy { it.dateOfMeeting.orEmpty() }.flatMap { (date, list) ->
        listOf<ListItem>(DateGenericItem<String>().apply { this.date = date }) + list.map { GeneralItem().apply { meeting = it } }
    })

    override fun getItemViewType(position: Int) = getItem(position).type

    /**
     * Type 0 gets the header layout and any other type the row layout, so getItemViewType must
     * give 0 only for headers.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(inflater.inflate(
            if (viewType == 0) R.layout.b2b_people_header_item else R.layout.home_row_item_view, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val title = holder.itemView.findViewById<TextView>(R.id.text_title)
        when (val item = getItem(position)) {
            is DateGenericItem<*> -> title.text = item.date.toString()
            is GeneralItem -> {
                val meeting = item.meeting
                title.text = meeting.title ?: context.getString(R.string.meeting_number, meeting.meetingId)
                // A missing time prints as empty, so times "10:00" and null give "10:00 - " before
                // the status text.
                holder.itemView.findViewById<TextView>(R.id.text_sub_title).text =
                    "${meeting.startTime.orEmpty()} - ${meeting.endTime.orEmpty()} · ${meetingStatusText(context, meeting.meetingStatus)}"
                holder.itemView.setOnClickListener { v ->
                    recyclerViewClickListener?.onItemViewClick(meeting, holder.itemView as? ViewGroup, v, holder.absoluteAdapterPosition)
                }
            }
        }
    }
}
