/*
 * Shows each speaker of a session as a row with their name, their role in that session and their
 * photo, and reports row taps to the click listener. The role depends on sessionId, so
 * setSessionId has to run before rows are bound. Rows already bound keep their old role until they
 * are bound again.
 */
package com.dalnobex.event.ui.session.detail

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dalnobex.event.R
import com.dalnobex.event.helper.recyclerview.BaseRealmRecyclerViewAdapter
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.networking.response.syncresponse.speakers.RMSpeaker

/** The speakers of one session, each with the role they have in it. */
class SessionSpeakerListAdapter(context: Context, onRecyclerViewClickListener: OnRecyclerViewClickListener?) :
    BaseRealmRecyclerViewAdapter<RMSpeaker, SessionSpeakerListAdapter.SpeakerVH>(context, onRecyclerViewClickListener) {

    /**
     * Stays 0 until setSessionId runs. A speaker's role is only found when one of their
     * sessionSpeaker entries carries this id.
     */
    private var sessionId = 0

    fun setSessionId(sessionId: Int) {
        this.sessionId = sessionId
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SpeakerVH {
        val holder = SpeakerVH(inflater.inflate(R.layout.session_speaker_item_view, parent, false))
        // Set once per holder, and the position is read at tap time, so a recycled holder reports
        // the item it shows now. Taps that arrive while the position is NO_POSITION are dropped.
        holder.itemView.setOnClickListener { v ->
            val position = holder.absoluteAdapterPosition
            if (position != RecyclerView.NO_POSITION)
                recyclerViewClickListener?.onItemViewClick(getItem(position), holder.itemView as ViewGroup, v, position)
        }
        return holder
    }

    override fun onBindViewHolder(holder: SpeakerVH, position: Int) {
        val speaker = getItem(position)
        holder.textName.text = speaker.fullNameWithSalutation
        // Takes the first entry for this session. With no such entry, a null list or a null role,
        // the role is null and the role view is hidden below.
        val role = speaker.sessionSpeaker?.firstOrNull { it.sessionId == sessionId }?.role?.name
        holder.textRole.text = role
        holder.textRole.visibility = if (role.isNullOrEmpty()) View.GONE else View.VISIBLE
        Glide.with(context).load(baseStorageURL + speaker.speakerImage.orEmpty())
            .placeholder(R.drawable.ic_speaker_placeholder).into(holder.imgSpeaker)
    }

    class SpeakerVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textName: TextView = itemView.findViewById(R.id.text_name)
        val textRole: TextView = itemView.findViewById(R.id.text_designation)
        val imgSpeaker: ImageView = itemView.findViewById(R.id.img_speaker)
    }
}
