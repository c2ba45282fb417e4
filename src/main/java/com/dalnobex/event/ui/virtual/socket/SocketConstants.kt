package com.dalnobex.event.ui.virtual.socket

/** Names of the chat socket's channels. */
object SocketConstants {
    /** The private channel a user (or, with isExhibitor, an exhibitor) listens on. */
    fun getChannelName(id: Int, isExhibitor: Boolean): String =
        (if (isExhibitor) "private-exhibitor." else "private-user.") + id
}
