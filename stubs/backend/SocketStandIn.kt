// Stand-in for the chat socket server (a Laravel Echo server), run by BackendStandIn: a line
// protocol on 127.0.0.1 with a free port. A client sends "SUB <channel>"; publish() sends
// "<channel> <event> <json>" to every client subscribed to the channel.
package backend

import com.google.gson.JsonObject
import java.io.Closeable
import java.io.IOException
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.ConcurrentHashMap
import kotlin.concurrent.thread

class SocketStandIn : Closeable {
    private val server = ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))
    private val subscribers = ConcurrentHashMap<Socket, MutableSet<String>>()
    val url: String get() = "http://127.0.0.1:${server.localPort}"

    init {
        thread(isDaemon = true) {
            while (!server.isClosed) {
                val client = try { server.accept() } catch (e: IOException) { break }
                val channels = ConcurrentHashMap.newKeySet<String>()
                subscribers[client] = channels
                thread(isDaemon = true) {
                    try {
                        client.getInputStream().bufferedReader().forEachLine { if (it.startsWith("SUB ")) channels += it.substring(4) }
                    } catch (e: IOException) {
                    }
                    subscribers.remove(client)
                }
            }
        }
    }

    fun subscribed(channel: String) = subscribers.values.any { channel in it }

    fun publish(channel: String, event: String, data: JsonObject) = subscribers.filterValues { channel in it }.keys.forEach { client ->
        runCatching { synchronized(client) { client.getOutputStream().apply { write("$channel $event $data\n".toByteArray()); flush() } } }
    }

    override fun close() {
        server.close()
        subscribers.keys.forEach { it.close() }
    }
}
