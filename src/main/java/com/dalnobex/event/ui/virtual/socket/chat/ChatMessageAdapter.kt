/*
 * Shows a conversation's messages in the order added and appends new ones one at a time. Each
 * row's anonymous holder compares the message's visitorId with myId. A match gets the primary
 * colour and end gravity; any other sender gets grey and start gravity.
 */
package com.dalnobex.event.ui.virtual.socket.chat

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.dalnobex.event.R
import com.dalnobex.event.helper.recyclerview.BaseRecyclerViewAdapter
import com.dalnobex.event.helper.recyclerview.BaseRecyclerViewHolder
import com.dalnobex.event.networking.response.messaging.RMExhibitorAppMessage

/** The messages of a conversation: the user's own ones at the end side in the primary colour. */
class ChatMessageAdapter(context: Context, private val myId: Int) :
    BaseRecyclerViewAdapter<RMExhibitorAppMessage, BaseRecyclerViewHolder<RMExhibitorAppMessage>>(context) {

    fun addItem(message: RMExhibitorAppMessage) {
        // Only the new last index is announced, so the list does not redraw fully; a fourth
        // message is inserted at index 3.
        items.add(message)
        notifyItemInserted(items.size - 1)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewHolder<RMExhibitorAppMessage> =
        object : BaseRecyclerViewHolder<RMExhibitorAppMessage>(inflater.inflate(R.layout.chat_item_view, parent, false), null) {
            val text: TextView = itemView.findViewById(R.id.text_message)

            override fun onBindView(item: RMExhibitorAppMessage, position: Int) {
                val mine = item.visitorId == myId
                text.text = item.message
                text.setBackgroundColor(if (mine) mPrimaryColor else Color.GRAY)
                (itemView as LinearLayout).gravity = if (mine) Gravity.END else Gravity.START
            }
        }

    /**
     * Binding is delegated to the holder's onBindView with the item at that position.
     */
    override fun onBindViewHolder(holder: BaseRecyclerViewHolder<RMExhibitorAppMessage>, position: Int) =
        holder.onBindView(getItem(position), position)
}
