/*
 * Shows sessions, each row holding its own LectureListAdapter in a nested list, and turns an empty
 * search result into a single message row. Session taps reach this adapter's listener through
 * onViewClick. Lecture taps reach onLectureClickListener through each nested adapter. loggedIn,
 * sortBy and trackId are copied into the nested adapter at every bind, so they should be set
 * before the list binds.
 */
package com.dalnobex.event.ui.session.list.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalnobex.event.R
import com.dalnobex.event.helper.recyclerview.BaseRealmRecyclerViewAdapter
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.helper.recyclerview.OnViewClickListener
import com.dalnobex.event.networking.response.syncresponse.sessions.RMSession
import java.util.Locale

/**
 * Sessions with their day, time, location and their lectures (only the track's lectures when a
 * track is chosen). A search matching nothing shows one "no match" row.
 */
class SessionListAdapter(
    context: Context,
    onSessionClickListener: OnRecyclerViewClickListener?,
    private val onLectureClickListener: OnRecyclerViewClickListener?
) : BaseRealmRecyclerViewAdapter<RMSession, RecyclerView.ViewHolder>(context, onSessionClickListener), OnViewClickListener {

    private var loggedIn = false
    private var sortBy = 0
    private var trackId = 0

    /** The lecture list of the row bound last. */
    var lectureListAdapter: LectureListAdapter? = null
        private set

    fun setLoggedIn(loggedIn: Boolean) {
        this.loggedIn = loggedIn
    }

    fun setSortBy(sortBy: Int) {
        this.sortBy = sortBy
    }

    fun setTrackId(trackId: Int) {
        this.trackId = trackId
    }

    fun removeAll() {
        backupList.clear()
        items.clear()
        notifyDataSetChanged()
    }

    /** Keeps the sessions whose name or one of whose lectures' names contains [keyword]. */
    fun filter(keyword: String) {
        // An empty keyword keeps all sessions. The keyword is compared as given with the
        // lower-cased names. For example, "ai" keeps a session whose only match is a lecture named
        // "Applied AI".
        filter = keyword
        items.clear()
        items.addAll(backupList.filter { session ->
            (listOf(session.name) + session.lecturesList.map { it.name })
                .any { it.orEmpty().toLowerCase(Locale.ENGLISH).contains(keyword) }
        })
        notifyDataSetChanged()
    }

    /**
     * True only when a non-empty search left no items. For example, no items with filter "xyz"
     * gives one row; no items with no filter gives none.
     */
    private val noMatch get() = items.isEmpty() && !filter.isNullOrEmpty()

    override fun getItemCount() = if (noMatch) 1 else items.size

    override fun getItemViewType(position: Int) = if (noMatch) NO_MATCH else SESSION

    /**
     * The message row has no stable id.
     */
    override fun getItemId(position: Int) = if (noMatch) RecyclerView.NO_ID else getItem(position).id.toLong()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == NO_MATCH) object : RecyclerView.ViewHolder(inflater.inflate(R.layout.session_no_match_view, parent, false)) {}
        else SessionVH(inflater.inflate(R.layout.session_item_view, parent, false), this,
            LectureListAdapter(context, onLectureClickListener))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Only the message row is not a SessionVH. It shows the search text inside the no-match
        // string.
        if (holder !is SessionVH) {
            holder.itemView.findViewById<TextView>(R.id.text_title).text = context.getString(R.string.no_session_matches, filter)
            return
        }
        val session = getItem(position)
        holder.textName.text = session.name
        holder.textDateTime.text = "${session.startUIDate}, ${session.startUITime} - ${session.endUITime}"
        holder.textLocation.text = session.sessionLocation?.name
        holder.textLocation.visibility = if (session.sessionLocation?.name.isNullOrEmpty()) View.GONE else View.VISIBLE
        // Lectures are sorted by the starttime field. With a positive trackId only that track's
        // lectures remain; a trackId of 0 or less keeps them all.
        val lectures = session.lecturesList.sort("starttime").filter { trackId <= 0 || it.sessionTrackId == trackId }
        holder.lectures.setSortBy(sortBy)
        holder.lectures.setLoggedIn(loggedIn)
        holder.lectures.setPrimaryColor(mPrimaryColor)
        // The settings go into the nested adapter before addItems, so the new items are bound with
        // them.
        holder.lectures.addItems(lectures)
        lectureListAdapter = holder.lectures
    }

    /**
     * Called by SessionVH taps. The message row sets no listener, so position always refers to a
     * real session.
     */
    override fun onViewClick(parent: ViewGroup?, view: View, position: Int) {
        recyclerViewClickListener?.onItemViewClick(getItem(position), parent, view, position)
    }

    class SessionVH(itemView: View, listener: OnViewClickListener, val lectures: LectureListAdapter) :
        RecyclerView.ViewHolder(itemView) {
        val textName: TextView = itemView.findViewById(R.id.text_name)
        val textDateTime: TextView = itemView.findViewById(R.id.text_date_time)
        val textLocation: TextView = itemView.findViewById(R.id.text_location)

        init {
            itemView.findViewById<View>(R.id.item_view).setOnClickListener { v ->
                if (absoluteAdapterPosition != RecyclerView.NO_POSITION)
                    listener.onViewClick(itemView as ViewGroup, v, absoluteAdapterPosition)
            }
            itemView.findViewById<RecyclerView>(R.id.rv_lecture).apply {
                layoutManager = LinearLayoutManager(itemView.context)
                // Nested scrolling is off so the lecture list moves with the outer session list
                // instead of scrolling on its own.
                isNestedScrollingEnabled = false
                adapter = lectures
            }
        }
    }

    companion object {
        private const val SESSION = 0
        private const val NO_MATCH = 1
    }
}
