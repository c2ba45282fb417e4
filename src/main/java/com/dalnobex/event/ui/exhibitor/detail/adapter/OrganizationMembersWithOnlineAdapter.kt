/*
 * Sectioned member list for the exhibitor screen. Rows of type 0 are section headers drawn as
 * tinted TextViews, and every other row is a member bound by MemberHolder. Item ids come from the
 * member's registrationId, or for a header from its section value's hash shifted into the upper 32
 * bits. Each holder is given this adapter as its OnViewClickListener, and onViewClick hands the
 * row's DataItem and the tapped view to the screen's listener.
 */
package com.dalnobex.event.ui.exhibitor.detail.adapter

import android.content.Context
import android.content.res.ColorStateList
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.dalnobex.event.R
import com.dalnobex.event.helper.recyclerview.BaseRecyclerViewAdapter
import com.dalnobex.event.helper.recyclerview.BaseRecyclerViewHolder
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.helper.recyclerview.OnViewClickListener
import com.dalnobex.event.networking.b2b.allpeople.AllPeople
import com.dalnobex.event.utils.isAllowed
import com.dalnobex.event.utils.loadImage

/**
 * An organisation's members under "online" and "offline" headers; an online member with a
 * meeting room offers the go-to-meeting button.
 */
class OrganizationMembersWithOnlineAdapter(context: Context, listener: OnRecyclerViewClickListener) :
    BaseRecyclerViewAdapter<DataItem, RecyclerView.ViewHolder>(context, listener), OnViewClickListener {
    /**
     * Prefix joined to each member's profilePicture path; it is read on every bind, so set it
     * before rows bind.
     */
    private var baseStorageURL = ""

    fun setBaseStorageURL(url: String) {
        baseStorageURL = url
    }

    /**
     * The DataItem's own type picks the layout: 0 gives a header, and any other value gives a
     * member row.
     */
    override fun getItemViewType(position: Int) = getItem(position).type

    /**
     * A header's id moves its section's hash into the high 32 bits, e.g. hash 5 gives 5 shl 32 =
     * 21474836480, while a member's id is its Int registrationId widened to Long.
     */
    override fun getItemId(position: Int): Long = when (val item = getItem(position)) {
        is GeneralItem<*> -> (item.data as AllPeople).registrationId.toLong()
        else -> (item as SectionItem<*>).date.hashCode().toLong() shl 32
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == 0) object : RecyclerView.ViewHolder(inflater.inflate(R.layout.member_section_item_view, parent, false)) {}
        else MemberHolder(inflater.inflate(R.layout.member_item_view, parent, false), this)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        // Member rows are bound in the holder; any other row must be a header whose item view is
        // itself the TextView.
        if (holder is MemberHolder) return holder.onBindView(item, position)
        (holder.itemView as TextView).apply {
            // The section value is shown through toString and tinted with the primary colour.
            text = (item as SectionItem<*>).date.toString()
            setTextColor(mPrimaryColor)
        }
    }

    override fun onViewClick(parent: ViewGroup?, view: View, position: Int) {
        // The listener is nullable, so with no listener set, clicks do nothing.
        recyclerViewClickListener?.onItemViewClick(getItem(position), parent, view, position)
    }

    private inner class MemberHolder(view: View, listener: OnViewClickListener) : BaseRecyclerViewHolder<DataItem>(view, listener) {
        private val picture: ImageView = view.findViewById(R.id.img_profile)
        private val name: TextView = view.findViewById(R.id.text_name)
        private val company: TextView = view.findViewById(R.id.text_company)
        private val online: View = view.findViewById(R.id.view_online)
        private val meeting: TextView = view.findViewById(com.dalnobex.derma032019.R.id.btn_go_to_meeting)

        init {
            // The whole row and the meeting button both go through onClickPerform, and the view
            // passed on lets the screen tell a row tap from a meeting tap.
            view.setOnClickListener(::onClickPerform)
            meeting.setOnClickListener(::onClickPerform)
        }

        override fun onBindView(item: DataItem, position: Int) {
            val member = (item as GeneralItem<*>).data as AllPeople
            name.text = member.name
            company.text = member.entityName
            // Cleared first so a recycled row does not keep the previous member's picture while
            // the new one loads, or when the member has none.
            picture.setImageDrawable(null)
            member.profilePicture?.takeIf { it.isNotEmpty() }?.let { loadImage(context, baseStorageURL + it, picture) }
            val isOnline = member.online.isAllowed()
            // INVISIBLE keeps the indicator's space reserved, whereas the meeting button below
            // uses GONE.
            online.visibility = if (isOnline) View.VISIBLE else View.INVISIBLE
            // The button shows only for an online member with a positive meetingId; for example,
            // an online member with meetingId 0 gets no button.
            meeting.visibility = if (isOnline && member.meetingId > 0) View.VISIBLE else View.GONE
            ViewCompat.setBackgroundTintList(meeting, ColorStateList.valueOf(mActionColor))
        }
    }
}
