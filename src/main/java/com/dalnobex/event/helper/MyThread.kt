/*
 * Obtains one Message from the given handler at construction and attaches a fresh empty Bundle as
 * its data. sendMessage then posts that same message. A null handler fails both steps with
 * "Handler not found".
 */
package com.dalnobex.event.helper

import android.os.Bundle
import android.os.Handler
import android.os.Message
import java.util.Objects

class MyThread(private val handler: Handler?) : Runnable {
    private var message: Message? = null

    private lateinit var bundle: Bundle

    init {
        obtainNewMessage()
    }

    override fun run() {

    }

    private fun obtainNewMessage() {
        Objects.requireNonNull(handler, "Handler not found")
        this.message = handler!!.obtainMessage()
        bundle = Bundle()
        message!!.data = bundle
    }

    internal fun sendMessage() {
        Objects.requireNonNull(handler, "Handler not found")
        handler!!.sendMessage(message)
    }

}
