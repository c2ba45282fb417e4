/*
 * Shows one stored announcement, found by the id in the INBOX_ID extra. Its date is formatted in
 * the event's time zone. The announcement is marked read in a Realm transaction, and RESULT_OK
 * goes back to the screen that started this one.
 */
package com.dalnobex.event.ui.inbox.detail

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.dalnobex.event.R
import com.dalnobex.event.dao.db.RealmSingleton
import com.dalnobex.event.networking.response.announcements.RMNotification
import com.dalnobex.event.ui.base.BaseActivity
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/** One announcement ("INBOX_ID"); opening it marks it read. */
class InboxDetailActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_inbox_detail)
        getAppEditionDetail()
        createThemedToolbar(findViewById<Toolbar>(R.id.toolbar), findViewById<TextView>(R.id.toolbar_title), getString(R.string.inbox), true)
        val realm = RealmSingleton.realm
        val notification = realm.where(RMNotification::class.java)
            .equalTo("id", intent.getIntExtra("INBOX_ID", 0)).findFirst() ?: return finish()
        findViewById<TextView>(R.id.text_title).text = notification.title
        findViewById<TextView>(R.id.text_message).text = notification.message
        findViewById<TextView>(R.id.text_date).text =
            notification.createdAt?.let { SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.ENGLISH).apply { timeZone = TimeZone.getTimeZone(eventTimeZone) }.format(it) }
        // Writes only while the item is still unread, so repeat visits open no transaction.
        if (!notification.read) realm.executeTransaction { notification.read = true }
        // Set on every successful open, whether or not the item was unread before.
        setResult(RESULT_OK)
    }
}
