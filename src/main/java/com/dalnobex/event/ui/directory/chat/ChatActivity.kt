package com.dalnobex.event.ui.directory.chat

import com.dalnobex.event.ui.virtual.socket.chat.SocketChatActivity

/** The chat opened from the exhibitor's messages: the other user is the visitor (VISITOR_REG_ID). */
class ChatActivity : SocketChatActivity() {
    override val peerId: Int get() = intent.getIntExtra("VISITOR_REG_ID", 0)
}
