package com.dalnobex.event.ui.announcement

import android.content.Context
import androidx.core.app.NotificationManagerCompat
import com.dalnobex.event.ui.base.BaseActivity

/** Announcements also arrive as system notifications; the inbox clears them once it is on screen. */
class AnnouncementListActivity : BaseActivity() {
    companion object {
        /**
         * cancelAll clears every notification of the app, not only the announcements.
         */
        fun cancelNotification(context: Context) = NotificationManagerCompat.from(context).cancelAll()
    }
}
