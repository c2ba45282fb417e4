package com.dalnobex.event.networking.response.messaging

import org.parceler.Parcel

/** A chat message received on the socket, shown as a banner. */
@Parcel
class SocketMessage {
    @JvmField var fromUserId: Int = 0
    @JvmField var fromName: String? = null
    @JvmField var message: String? = null
    @JvmField var type: String? = null
}
