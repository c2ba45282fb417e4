package com.dalnobex.event.ui.base

import com.dalnobex.event.ui.virtual.socket.model.BaseSocketResponse

/** Told of each event that arrives on the chat socket. */
interface OnListenerTriggered {
    /**
     * Each socket event is delivered through this call as its parsed response.
     */
    fun onEventTriggered(response: BaseSocketResponse)
}
