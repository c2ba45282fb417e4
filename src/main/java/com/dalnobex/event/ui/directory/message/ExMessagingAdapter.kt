/*
 * Adapter whose rows are RMExhibitorAppMessage items, each showing a visitor name and a message
 * text. The holder is an anonymous subclass created in onCreateViewHolder. Its row click goes
 * through onClickPerform to onViewClick, which looks the item up by position and forwards it to
 * the screen's listener. onBindViewHolder only delegates to the holder's onBindView.
 */
package com.dalnobex.event.ui.directory.message

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dalnobex.event.R
import com.dalnobex.event.helper.recyclerview.BaseRecyclerViewAdapter
import com.dalnobex.event.helper.recyclerview.BaseRecyclerViewHolder
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.helper.recyclerview.OnViewClickListener
import com.dalnobex.event.networking.response.messaging.RMExhibitorAppMessage

/** The inbox: per visitor, their name and latest message; a row tap goes to the click listener. */
class ExMessagingAdapter(context: Context, onRecyclerViewClickListener: OnRecyclerViewClickListener) :
    BaseRecyclerViewAdapter<RMExhibitorAppMessage, BaseRecyclerViewHolder<RMExhibitorAppMessage>>(context, onRecyclerViewClickListener),
    OnViewClickListener {

    override fun onViewClick(parent: ViewGroup?, view: View, position: Int) {
        recyclerViewClickListener?.onItemViewClick(getItem(position), parent, view, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewHolder<RMExhibitorAppMessage> =
        object : BaseRecyclerViewHolder<RMExhibitorAppMessage>(inflater.inflate(R.layout.message_item_view, parent, false), this) {
            val textName: TextView = itemView.findViewById(R.id.text_visitor_name)
            val textMessage: TextView = itemView.findViewById(R.id.text_message)

            init {
                itemView.setOnClickListener { onClickPerform(it) }
                // The name colour is set once when the holder is created, not on each bind, since
                // mPrimaryColor is the same for every row.
                textName.setTextColor(mPrimaryColor)
            }

            override fun onBindView(item: RMExhibitorAppMessage, position: Int) {
                // A missing visitorInfo leaves the name empty instead of failing.
                textName.text = item.visitorInfo?.fullName
                textMessage.text = item.message
            }
        }

    override fun onBindViewHolder(viewHolder: BaseRecyclerViewHolder<RMExhibitorAppMessage>, position: Int) =
        viewHolder.onBindView(getItem(position), position)
}
