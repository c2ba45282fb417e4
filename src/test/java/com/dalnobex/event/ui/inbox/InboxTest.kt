/*
 * Opens the announcements list from the side menu as a guest and checks row titles, unread dots,
 * dates, the detail screen and the mark-all-read action. openInbox waits until a
 * NotificationFragment, nested as a child fragment, is resumed, then returns the home activity
 * together with its recycler_view. rows forces a measure and a layout so the list has attached row
 * views, and maps each row to its title and whether its dot is visible. A new announcement is
 * injected through backend.db and picked up by callSyncApi.
 */
package com.dalnobex.event.ui.inbox

import android.view.View
import android.view.Window
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalnobex.event.R
import com.dalnobex.event.ui.StartChainTestBase
import com.dalnobex.event.ui.home.HomePageActivity
import com.dalnobex.event.ui.inbox.detail.InboxDetailActivity
import com.dalnobex.event.ui.inbox.notification.NotificationFragment
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.fakes.RoboMenuItem

/** The announcements inbox. */
class InboxTest : StartChainTestBase() {

    private fun openInbox(): Pair<HomePageActivity, RecyclerView> {
        val home = loginToHome()
        home.replaceFragmentsFromSideMenu("ANNOUNCEMENTS", "Announcements")
        // Searches the child fragments of each top-level fragment, since the list fragment is
        // nested. Waiting for isResumed means its view exists before the list is looked up.
        runUntil { home.supportFragmentManager.fragments.any { it.childFragmentManager.fragments.any { f -> f is NotificationFragment && f.isResumed } } }
        return home to home.findViewById(R.id.recycler_view)
    }

    /** Title to unread-dot shown, per row. */
    private fun RecyclerView.rows(): List<Pair<String, Boolean>> {
        // measure(0, 0) passes UNSPECIFIED specs. Laying out into 1000 by 3000 attaches rows from
        // the top of the list, so childCount covers the items these tests expect.
        measure(0, 0); layout(0, 0, 1000, 3000)
        return (0 until childCount).map(::getChildAt).map {
            it.findViewById<TextView>(R.id.text_title).text.toString() to (it.findViewById<View>(R.id.unread_dot).visibility == View.VISIBLE)
        }
    }

    @Test
    fun aNewAnnouncementShowsUnreadAndThenRead() {
        val (home, list) = openInbox()
        // The order is compared exactly, and both seeded announcements start unread.
        assertEquals(listOf("Room change" to true, "Welcome" to true), list.rows())
        backend.db.getAsJsonObject("modules").getAsJsonArray("notifications").add(JsonParser.parseString(
            """{"id":3,"editionId":102,"title":"Gala dinner","message":"Buses leave at 19:00.","createdAt":"2026-03-10T12:00:00Z","updatedAt":"2099-01-01T00:00:00Z"}"""))
        home.callSyncApi()
        // The row count reaching 3 shows the sync brought in the announcement added to the
        // backend.
        runUntil { list.adapter!!.itemCount == 3 }
        assertEquals("Gala dinner" to true, list.rows().first())
        // The shown time is four hours later than the stored UTC timestamp, so this check relies
        // on the time zone the formatter runs in.
        assertEquals("10 Mar 2026, 04:00 PM", list.getChildAt(0).findViewById<TextView>(R.id.text_date).text.toString())

        list.getChildAt(0).performClick()
        // The row click starts the detail activity, and launch builds it from the value runUntil
        // returns at once.
        val detail = launch(runUntil { true }!!) as InboxDetailActivity
        assertEquals("Buses leave at 19:00.", detail.findViewById<TextView>(R.id.text_message).text.toString())
        assertEquals("10 Mar 2026, 04:00 PM", detail.findViewById<TextView>(R.id.text_date).text.toString())
        detail.finish()
        home.replaceFragmentsFromSideMenu("ANNOUNCEMENTS", "Announcements")
        runUntil { home.findText("Gala dinner") != null }
        // After the detail was opened, that announcement loses its dot while the other two keep
        // theirs. Opening one item marks only that item read.
        assertEquals(listOf("Gala dinner" to false, "Room change" to true, "Welcome" to true),
            home.findViewById<RecyclerView>(R.id.recycler_view).rows())
    }

    @Test
    fun markAllReadReadsEveryAnnouncement() {
        val (home, list) = openInbox()
        // Calls the menu handler directly with a fake item. The rows are read without waiting, so
        // the read state must reach the list synchronously.
        home.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, RoboMenuItem(R.id.item_mark_all_read))
        assertEquals(listOf("Room change" to false, "Welcome" to false), list.rows())
    }
}
