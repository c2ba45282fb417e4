/*
 * Binds RMNotification rows to announcement_item_view. addItems swaps in a whole new list. Each
 * bind sets the title, message, formatted date and read state, then passes any click on to the
 * listener with the item and its position.
 */
package com.dalnobex.event.ui.announcement

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalnobex.event.R
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.networking.response.announcements.RMNotification
import com.dalnobex.event.utils.EasyPreference
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/** Announcements, newest first as given; an unread one is bold with a dot in the primary colour. */
class AnnouncementListAdapter(
    private val context: Context,
    private val listener: OnRecyclerViewClickListener?
) : RecyclerView.Adapter<AnnouncementListAdapter.Holder>() {
    val items: MutableList<RMNotification> = ArrayList()
    /**
     * Used on the next bind only, so changing it does not recolour rows already on screen.
     */
    var primaryColor: Int = Color.BLACK
    /**
     * Uses a 12-hour English format, with the time zone read once from the event_time_zone
     * preference (Asia/Dubai when unset) when the adapter is built.
     */
    private val dateFormat = SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.ENGLISH)
        .apply { timeZone = TimeZone.getTimeZone(EasyPreference.with(context).getString("event_time_zone", "Asia/Dubai")) }

    fun addItems(list: List<RMNotification>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.announcement_item_view, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.textTitle.text = item.title
        holder.textTitle.setTypeface(null, if (item.read) Typeface.NORMAL else Typeface.BOLD)
        holder.textMessage.text = item.message
        // A null createdAt leaves the date blank.
        holder.textDate.text = item.createdAt?.let { dateFormat.format(it) }
        // INVISIBLE rather than GONE keeps the dot's space, so read and unread rows line up.
        holder.unreadDot.visibility = if (item.read) View.INVISIBLE else View.VISIBLE
        // mutate gives this view its own drawable state, so the tint does not spread to other
        // views sharing the drawable.
        holder.unreadDot.background.mutate().setTint(primaryColor)
        holder.itemView.setOnClickListener {
            // The position is read when the row is clicked, not when it was bound.
            listener?.onItemViewClick(item, holder.itemView as ViewGroup, it, holder.absoluteAdapterPosition)
        }
    }

    override fun getItemCount() = items.size

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val textTitle: TextView = view.findViewById(R.id.text_title)
        val textMessage: TextView = view.findViewById(R.id.text_message)
        val textDate: TextView = view.findViewById(R.id.text_date)
        val unreadDot: View = view.findViewById(R.id.unread_dot)
    }
}
