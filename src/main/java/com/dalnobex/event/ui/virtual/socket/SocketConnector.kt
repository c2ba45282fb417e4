package com.dalnobex.event.ui.virtual.socket

import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.google.gson.GsonBuilder
import com.dalnobex.event.ui.base.BaseSocketActivity
import com.dalnobex.event.ui.base.OnListenerTriggered
import com.dalnobex.event.ui.base.OnSocketConnected
import com.dalnobex.event.ui.virtual.socket.model.BaseSocketResponse
import net.mrbin99.laravelechoandroid.Echo
import net.mrbin99.laravelechoandroid.EchoOptions

object SocketConnector {
    private var echo: Echo? = null
    var onListenerTriggered: OnListenerTriggered? = null
    var onSocketConnection: OnSocketConnected? = null

    private val _receivedEvent = MutableLiveData<Any>()
    /**
     * This starts as the same object as _receivedEvent; assigning a new one here stops it
     * receiving events from displayNewEvent.
     */
    var receivedEvent: MutableLiveData<Any> = _receivedEvent
    fun connectToSocket(context: BaseSocketActivity, channelName: String) {
        // The client is created once and reused until disconnectFromSocket drops it, so a
        // connect after a disconnect uses a new Echo instance.
        echo = getEchoClient()
        echo?.connect({
            log("successful connect" + it.size)
            // Listening starts only after a successful connect; a repeated success callback leaves
            // the channel first, so each event is still delivered once.
            listenForEvents(context, channelName)
            context.runOnUiThread {
                onSocketConnection?.onSocketConnect()
            }
        }, {
            log("error while connecting: " + it.getString())
        })
    }

    private fun getEchoClient(): Echo {
        if (echo == null) {
            val options = EchoOptions()
            options.host = "https://socket.sample-host.example:65080/"
            echo = Echo(options)
        }
        return echo!!
    }

    private fun listenForEvents(context: BaseSocketActivity, channelName: String) {
        echo?.let {
            log( "listenForEvents: " + channelName)
            it.leave(channelName)
            it.channel(channelName).listen(".SendUserMessage") {
                // Parsing happens on the socket callback thread, and only the result is passed to
                // the UI thread.
                val response = BaseSocketResponse.parseFrom(it)
                context.runOnUiThread {
                    Log.d("EVENT_MULTIPLE", "listenForEvents: EVENT TRIGGERED");
                    onListenerTriggered?.onEventTriggered(response)
                    displayNewEvent(response)
                }
            }
        }
    }

    fun disconnectFromSocket() {
        echo?.let {
            it.disconnect()
        }
        // The client's callbacks hold the screen that connected, so it is dropped with them.
        echo = null
    }

    private fun log(message: String) {
        Log.i(
            "SocketEcho", message
        )
    }

    private fun displayNewEvent(event: BaseSocketResponse) {
        // postValue hands the value to the main thread, and if several events arrive before it
        // runs, observers see only the latest one.
        _receivedEvent.postValue(event)
    }

    fun Any.getString(): String {
        val gson = GsonBuilder().setPrettyPrinting().create()
        return gson.toJson(this)
    }

    /**
     * Returns false until connectToSocket has created a client.
     */
    fun clientConnected(): Boolean {
        echo?.let {
            return it.isConnected()
        }
        return false
    }
}
