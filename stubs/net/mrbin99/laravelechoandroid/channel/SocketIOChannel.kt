// Stand-in for LaravelEchoAndroid's SocketIOChannel: a channel of the socket whose events are handed to listeners.
package net.mrbin99.laravelechoandroid.channel

import net.mrbin99.laravelechoandroid.EchoCallback
import java.util.concurrent.ConcurrentHashMap

class SocketIOChannel(val name: String, private val subscribe: (String) -> Unit) {
    internal val listeners = ConcurrentHashMap<String, EchoCallback>()

    fun listen(event: String, callback: EchoCallback): SocketIOChannel {
        listeners[event] = callback
        subscribe(name)
        return this
    }
}
