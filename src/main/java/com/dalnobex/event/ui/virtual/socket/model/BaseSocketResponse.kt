package com.dalnobex.event.ui.virtual.socket.model

import com.dalnobex.event.networking.response.messaging.SocketMessage
import com.google.gson.Gson

/** An event of the chat socket and the message it carries. */
class BaseSocketResponse(val message: SocketMessage) {
    /**
     * parseFrom needs at least one argument, because last() throws NoSuchElementException on an
     * empty array.
     */
    companion object {
        /** Reads the event's payload, the JSON of its last argument. */
        fun parseFrom(args: Array<out Any?>) = BaseSocketResponse(Gson().fromJson(args.last().toString(), SocketMessage::class.java))
    }
}
