/*
 * Binds session records to list rows that show each session's name, its date-time range, its
 * computed duration and a live badge. onCreateViewHolder inflates the row and hands the adapter
 * itself to the holder as its click listener. A tap therefore travels from the holder's
 * onItemClick to this adapter's onViewClick, which looks up the session and passes it to the
 * outside listener. The isLoggedIn flag, set by the owner, is read during binding to decide
 * whether the live badge appears.
 */
package com.dalnobex.event.ui.speaker.detail

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.dalnobex.event.R
import com.dalnobex.event.helper.recyclerview.BaseRecyclerViewAdapter
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.helper.recyclerview.OnViewClickListener
import com.dalnobex.event.networking.response.syncresponse.sessions.RMSession
import com.dalnobex.event.utils.gone
import com.dalnobex.event.utils.isAllowed
import com.dalnobex.event.utils.show

class SpeakerSessionListAdapter(
        context: Context,
        onRecyclerViewClickListener: OnRecyclerViewClickListener) : BaseRecyclerViewAdapter<RMSession, RecyclerView.ViewHolder>(context, onRecyclerViewClickListener), OnViewClickListener {
    /**
     * Read on every bind, so a change shows only on rows bound after it, for example after the
     * owner refreshes the adapter.
     */
    var isLoggedIn = false
    var isNetworkConnected = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Inflated without attaching to the parent, because RecyclerView attaches the row itself.
        return SpeakerSessionVH(LayoutInflater.from(parent.context).inflate(R.layout.sp_se_item_view,
                parent, false), this, mPrimaryColor)
    }

    class SpeakerSessionVH(
            itemView: View, private val viewClickListener: OnViewClickListener?, mPrimaryColor: Int) : RecyclerView.ViewHolder(itemView) {
        var imgArrow: ImageView
        var textDateTime: TextView
        var textName: TextView
        var timeText: TextView
        var txtLiveStatus: TextView
        fun onItemClick(view: View) {
            // The position is NO_POSITION while the holder is not bound to an item, such as during
            // a removal animation, and such clicks are dropped.
            val position = absoluteAdapterPosition
            if (position != RecyclerView.NO_POSITION && viewClickListener != null) viewClickListener.onViewClick(itemView as ViewGroup, view, position)
        }

        init {
            textName = itemView.findViewById<AppCompatTextView>(R.id.text_name)
            timeText = itemView.findViewById<AppCompatTextView>(R.id.txtTime)
            textDateTime = itemView.findViewById<AppCompatTextView>(R.id.text_date_time)
            imgArrow = itemView.findViewById<AppCompatImageView>(R.id.img_arrow)
            txtLiveStatus = itemView.findViewById(R.id.txt_live_status)
            // Only the inner container takes clicks; onViewClick receives the tapped view, with
            // the row root passed as the parent.
            itemView.findViewById<ConstraintLayout>(R.id.item_view).setOnClickListener { v -> onItemClick(v) }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only creates SpeakerSessionVH.
        val speakerSessionVH = holder as SpeakerSessionVH
        val speakerSession = getItem(position)
        speakerSessionVH.textName.text = speakerSession.name
        // Same-day sessions give "start date, start time-end time"; otherwise the end date is
        // added: "start date, start time-end date, end time".
        speakerSessionVH.textDateTime.text = if (speakerSession.isSameDate) String.format(
                "%s, %s-%s",
                speakerSession.startUIDate,
                speakerSession.startUITime,
                speakerSession.endUITime) else String.format("%s, %s-%s, %s",
                speakerSession.startUIDate,
                speakerSession.startUITime,
                speakerSession.endUIDate,
                speakerSession.endUITime)

        /*Total time for a session*/
        val diff = speakerSession.endTime!!.time - speakerSession.startTime!!.time
        // Both times must be set, because the non-null assertions throw otherwise. For 90 minutes,
        // diff is 5,400,000 ms, so hours is 1 and minutes is 90 % 60 = 30, giving the hr text
        // followed by ", 30" and the mins text. 45 minutes alone gives "45" and the min text, and
        // anything under one minute leaves the label empty.
        val hours = (diff / (60 * 60 * 1000)).toInt()
        val minutes = (diff / (60 * 1000)).toInt() % 60
        var totalTime = ""
        if (hours > 0) totalTime = "$hours ${context.getString(R.string.hr)}"
        if (minutes > 0) totalTime += if (totalTime == "") "$minutes ${context.getString(R.string.min)}" else ", $minutes ${context.getString(R.string.mins)}"
        speakerSessionVH.timeText.text = totalTime
        val drawable = speakerSessionVH.timeText.background
        // The primary color tints the label's background on every bind, and SRC_ATOP keeps the
        // drawable's shape.
        drawable.colorFilter = PorterDuffColorFilter(mPrimaryColor, PorterDuff.Mode.SRC_ATOP)
        // Video status 2 marks a virtual session that is currently live
        if (isLoggedIn && isAllowed(speakerSession.isVirtual) && isAllowed(speakerSession.videoIdLink) && speakerSession.videoStatus == 2) {
            speakerSessionVH.txtLiveStatus.show()
        } else {
            speakerSessionVH.txtLiveStatus.gone()
        }
    }

    override fun onViewClick(parentView: ViewGroup?, view: View, position: Int) {
        // The holder's position is mapped back to its session here, so outside listeners get the
        // item as well as the views.
        if (recyclerViewClickListener != null) recyclerViewClickListener!!.onItemViewClick(getItem(position),
                parentView, view, position)
    }

    companion object {
        private val TAG = SpeakerSessionListAdapter::class.java.simpleName
    }
}
