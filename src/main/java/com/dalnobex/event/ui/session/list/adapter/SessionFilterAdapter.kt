/*
 * Lists SessionFilterDetail categories by name. It passes a tapped category, its row and its
 * position to the optional click listener.
 */
package com.dalnobex.event.ui.session.list.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalnobex.event.R
import com.dalnobex.event.dao.model.session.SessionFilterDetail
import com.dalnobex.event.helper.recyclerview.BaseRecyclerViewAdapter
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener

/** The categories of the drop-down; a tap reports the category and its position. */
class SessionFilterAdapter(context: Context, onRecyclerViewClickListener: OnRecyclerViewClickListener? = null) :
    BaseRecyclerViewAdapter<SessionFilterDetail, RecyclerView.ViewHolder>(context, onRecyclerViewClickListener) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // A bare anonymous holder is enough, because binding looks up text_name on every call.
        val holder = object : RecyclerView.ViewHolder(inflater.inflate(R.layout.session_filter_item_view, parent, false)) {}
        // Set once per holder, and the position is read at tap time, so a recycled holder reports
        // its current category. NO_POSITION taps are dropped, and with no listener a tap does
        // nothing.
        holder.itemView.setOnClickListener { v ->
            val position = holder.absoluteAdapterPosition
            if (position != RecyclerView.NO_POSITION)
                recyclerViewClickListener?.onItemViewClick(getItem(position), holder.itemView as ViewGroup?, v, position)
        }
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.text_name).text = getItem(position).name
    }
}
