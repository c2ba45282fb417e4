// Stand-in for LaravelEchoAndroid's Echo client (not served by any registry). It speaks a plain
// line protocol over TCP with the socket server of the backend stand-in: it sends
// "SUB <channel>" and receives "<channel> <event> <json>" lines, handed to the channel's listeners.
package net.mrbin99.laravelechoandroid

import net.mrbin99.laravelechoandroid.channel.SocketIOChannel
import java.io.PrintWriter
import java.net.Socket
import java.net.URI
import java.util.concurrent.ConcurrentHashMap
import kotlin.concurrent.thread

class Echo(@Suppress("UNUSED_PARAMETER") options: EchoOptions) {
    private var socket: Socket? = null
    private var writer: PrintWriter? = null
    private val channels = ConcurrentHashMap<String, SocketIOChannel>()

    /** Connects on a worker thread; [success] or [error] is called there. */
    fun connect(success: EchoCallback, error: EchoCallback) {
        thread(isDaemon = true) {
            val s = try {
                val uri = URI(host)
                Socket(uri.host, uri.port)
            } catch (e: Exception) {
                error.call(e.toString())
                return@thread
            }
            socket = s
            writer = PrintWriter(s.getOutputStream(), true)
            channels.keys.forEach { subscribe(it) }
            success.call()
            try {
                s.getInputStream().bufferedReader().forEachLine { line ->
                    val parts = line.split(" ", limit = 3)
                    if (parts.size == 3) channels[parts[0]]?.listeners?.get(parts[1])?.call(parts[0], parts[2])
                }
            } catch (e: Exception) {
            }
        }
    }

    private fun subscribe(channel: String) {
        writer?.println("SUB $channel")
    }

    fun channel(name: String): SocketIOChannel = channels.getOrPut(name) { SocketIOChannel(name, ::subscribe) }

    /** Leaves the channel: its listeners hear no more events. */
    fun leave(channel: String) {
        // This only forgets the channel locally and sends the server nothing, whereas the
        // library's leave also unsubscribes from the server.
        channels.remove(channel)
    }

    fun disconnect() {
        socket?.close()
        socket = null
    }

    fun isConnected(): Boolean = socket?.let { it.isConnected && !it.isClosed } ?: false

    companion object {
        /** The socket server's address, a setting that points every client at this machine (the options' host is not used). */
        @JvmStatic
        var host: String = "http://127.0.0.1:6001"
    }
}
