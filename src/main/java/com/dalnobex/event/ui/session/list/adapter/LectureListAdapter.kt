/*
 * Shows lectures with optional name filtering, a live badge and an agenda icon, and forwards taps
 * to the click listener. onBindViewHolder reads loggedIn, fromSessionDetail and sortBy for every
 * row, so the owner sets them before binding. filter rebuilds items from backupList, and removeAll
 * empties both lists.
 */
package com.dalnobex.event.ui.session.list.adapter

import android.content.Context
import android.content.res.ColorStateList
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.dalnobex.event.R
import com.dalnobex.event.helper.recyclerview.BaseRealmRecyclerViewAdapter
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.helper.recyclerview.OnViewClickListener
import com.dalnobex.event.networking.response.syncresponse.lectures.RMLecture
import com.dalnobex.event.utils.gone
import com.dalnobex.event.utils.isAllowed
import com.dalnobex.event.utils.show
import java.util.Locale

/**
 * Lectures with their time, a live badge and the agenda icon (selected while the lecture is on the
 * agenda). A tap on the icon or on the row goes to the listener with the tapped view.
 */
class LectureListAdapter(context: Context, onRecyclerViewClickListener: OnRecyclerViewClickListener?) :
    BaseRealmRecyclerViewAdapter<RMLecture, LectureListAdapter.LectureVH>(context, onRecyclerViewClickListener),
    OnViewClickListener {

    /**
     * The property's JVM setter is renamed because its default name, setLoggedIn, would clash with
     * the explicit setLoggedIn function below.
     */
    @set:JvmName("putLoggedIn")
    var loggedIn = false
    private var fromSessionDetail = false
    private var sortBy = 0

    fun setLoggedIn(loggedIn: Boolean) {
        this.loggedIn = loggedIn
    }

    fun setFromSessionDetail(fromSessionDetail: Boolean) {
        this.fromSessionDetail = fromSessionDetail
    }

    fun setSortBy(sortBy: Int) {
        this.sortBy = sortBy
    }

    fun removeAll() {
        backupList.clear()
        items.clear()
        notifyDataSetChanged()
    }

    fun filter(keyword: String) {
        filter = keyword
        items.clear()
        // Only the names are lower-cased, so the keyword must already be lower case. An empty
        // keyword keeps every lecture, and a null name counts as empty.
        items.addAll(backupList.filter { it.name.orEmpty().toLowerCase(Locale.ENGLISH).contains(keyword) })
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        LectureVH(inflater.inflate(R.layout.lecture_item_view, parent, false), this)

    override fun onBindViewHolder(holder: LectureVH, position: Int) {
        val lecture = getItem(position)
        holder.textName.text = lecture.name
        // Session detail and the date sort already show the day, so only the times are shown there.
        val time = "${lecture.startUITime} - ${lecture.endUITime}"
        holder.textDateTime.text = if (fromSessionDetail || sortBy == R.id.sort_by_date) time else "${lecture.startUIDate}, $time"
        // The live badge needs a logged-in user, isVirtual and videoIdLink both passing isAllowed,
        // and videoStatus 2. Otherwise the badge is hidden, which also clears it on a reused
        // holder.
        if (loggedIn && lecture.isVirtual.isAllowed() && lecture.videoIdLink.isAllowed() && lecture.videoStatus == 2)
            holder.txtLiveStatus.show() else holder.txtLiveStatus.gone()
        // Only agenda status 1 counts as being on the agenda. Status 3 or no agenda at all shows
        // the grey, unselected icon.
        val onAgenda = lecture.agenda?.status == 1
        holder.imgAgenda.isSelected = onAgenda
        ImageViewCompat.setImageTintList(holder.imgAgenda, ColorStateList.valueOf(
            if (onAgenda) mPrimaryColor else ContextCompat.getColor(context, R.color.md_grey_500)))
    }

    /**
     * Receives taps from LectureVH and adds the lecture at that position. The listener can tell a
     * row tap from an agenda-icon tap by the view it receives.
     */
    override fun onViewClick(parent: ViewGroup?, view: View, position: Int) {
        recyclerViewClickListener?.onItemViewClick(getItem(position), parent, view, position)
    }

    class LectureVH(itemView: View, listener: OnViewClickListener) : RecyclerView.ViewHolder(itemView) {
        val textName: TextView = itemView.findViewById(R.id.text_name)
        val textDateTime: TextView = itemView.findViewById(R.id.text_date_time)
        val txtLiveStatus: TextView = itemView.findViewById(R.id.txt_live_status)
        val imgAgenda: ImageView = itemView.findViewById(R.id.img_agenda)

        init {
            // One listener serves both the row and the agenda icon. It reads the position at tap
            // time and ignores NO_POSITION.
            val click = View.OnClickListener { v ->
                if (absoluteAdapterPosition != RecyclerView.NO_POSITION)
                    listener.onViewClick(itemView as ViewGroup, v, absoluteAdapterPosition)
            }
            itemView.findViewById<View>(R.id.item_view).setOnClickListener(click)
            imgAgenda.setOnClickListener(click)
        }
    }
}
