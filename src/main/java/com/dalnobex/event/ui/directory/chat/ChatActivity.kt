package com.dalnobex.event.ui.directory.chat

import com.dalnobex.event.ui.virtual.socket.chat.SocketChatActivity

/**
 * The chat of a visitor and an exhibitor: from an exhibitor's page (EXHIBITOR_ID) the other side
 * is the exhibitor, from the exhibitor's messages it is the visitor (VISITOR_REG_ID).
 */
class ChatActivity : SocketChatActivity() {
    private val exhibitorId: Int get() = intent.getIntExtra("EXHIBITOR_ID", 0)
    /**
     * EXHIBITOR_ID wins when it is nonzero. Otherwise VISITOR_REG_ID names the peer.
     */
    override val peerId: Int get() = if (exhibitorId != 0) exhibitorId else intent.getIntExtra("VISITOR_REG_ID", 0)
    /**
     * The peer type follows the same choice as peerId.
     */
    override val peerType: String get() = if (exhibitorId != 0) "e" else "u"
}
