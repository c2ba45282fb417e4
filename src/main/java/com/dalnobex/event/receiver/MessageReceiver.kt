package com.dalnobex.event.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** Told when a sync brought new messages for the edition (see SaveDataService). */
class MessageReceiver(private val listener: IMessageRefreshListener) : BroadcastReceiver() {
    interface IMessageRefreshListener {
        fun notifyMessage()
    }

    /**
     * The intent is not passed on; the listener only learns that messages changed.
     */
    override fun onReceive(context: Context, intent: Intent) = listener.notifyMessage()
}
