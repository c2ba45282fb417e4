package com.dalnobex.event.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** Told when a sync brought new announcements for the edition (see SaveDataService). */
class InboxReceiver(private val listener: INotificationRefreshListener) : BroadcastReceiver() {
    interface INotificationRefreshListener {
        fun refreshInbox(intent: Intent)
    }

    /**
     * The listener gets the intent itself, whose action ends in the edition id.
     */
    override fun onReceive(context: Context, intent: Intent) = listener.refreshInbox(intent)
}
