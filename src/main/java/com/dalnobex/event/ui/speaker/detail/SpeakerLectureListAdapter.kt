/*
 * Binds lecture records into rows that show the name, a date with a start and end time, a live
 * badge and an agenda icon. onCreateViewHolder gives the row's item_view and the agenda image one
 * shared listener. The listener reports the lecture, the row, whichever of those two views was
 * tapped, and the position. The loggedIn flag, set through setLoggedIn, decides whether the live
 * badge can show. The agenda icon's selected state and tint are re-derived from the lecture on
 * every bind.
 */
package com.dalnobex.event.ui.speaker.detail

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
import com.dalnobex.event.networking.response.syncresponse.lectures.RMLecture
import com.dalnobex.event.utils.gone
import com.dalnobex.event.utils.isAllowed
import com.dalnobex.event.utils.show

/** One speaker's lectures with their time, a live badge and the agenda toggle; a tap passes the tapped view on. */
class SpeakerLectureListAdapter(context: Context, onRecyclerViewClickListener: OnRecyclerViewClickListener?) :
    BaseRealmRecyclerViewAdapter<RMLecture, SpeakerLectureListAdapter.LectureVH>(context, onRecyclerViewClickListener) {

    /**
     * Starts as false, so no badge shows until setLoggedIn(true) is called. setLoggedIn does not
     * notify the adapter, so only rows bound after the change see the new value.
     */
    private var loggedIn = false

    fun setLoggedIn(loggedIn: Boolean) {
        this.loggedIn = loggedIn
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LectureVH {
        val holder = LectureVH(inflater.inflate(R.layout.sp_lt_item_view, parent, false))
        // The position is read when the tap happens, not when the holder is made, because a
        // recycled holder is rebound to other rows. A holder without a position gives NO_POSITION
        // and the tap is dropped.
        val click = View.OnClickListener { v ->
            val position = holder.absoluteAdapterPosition
            if (position != RecyclerView.NO_POSITION)
                // The cast requires the root of sp_lt_item_view to be a ViewGroup; any other root
                // would throw here on the first tap.
                recyclerViewClickListener?.onItemViewClick(getItem(position), holder.itemView as ViewGroup, v, position)
        }
        holder.itemView.findViewById<View>(R.id.item_view).setOnClickListener(click)
        holder.imgAgenda.setOnClickListener(click)
        return holder
    }

    override fun onBindViewHolder(holder: LectureVH, position: Int) {
        val lecture = getItem(position)
        holder.textName.text = lecture.name
        holder.textDateTime.text = "${lecture.startUIDate}, ${lecture.startUITime} - ${lecture.endUITime}"
        // All four conditions must hold: logged in, both flags passing isAllowed, and videoStatus
        // exactly 2. A status of 1 or 3, or a logged-out user, hides the badge with gone, so it
        // takes no space.
        if (loggedIn && lecture.isVirtual.isAllowed() && lecture.videoIdLink.isAllowed() && lecture.videoStatus == 2)
            holder.txtLiveStatus.show() else holder.txtLiveStatus.gone()
        // A lecture without an agenda record counts as off the agenda. Only status 1 selects the
        // icon and tints it with the primary colour; any other value gives grey 500.
        val onAgenda = lecture.agenda?.status == 1
        holder.imgAgenda.isSelected = onAgenda
        ImageViewCompat.setImageTintList(holder.imgAgenda, ColorStateList.valueOf(
            if (onAgenda) mPrimaryColor else ContextCompat.getColor(context, R.color.md_grey_500)))
    }

    /**
     * Looks the four views up once per holder so that binding does no findViewById calls.
     */
    class LectureVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textName: TextView = itemView.findViewById(R.id.text_name)
        val textDateTime: TextView = itemView.findViewById(R.id.text_date_time)
        val txtLiveStatus: TextView = itemView.findViewById(R.id.txt_live_status)
        val imgAgenda: ImageView = itemView.findViewById(R.id.img_agenda)
    }
}
