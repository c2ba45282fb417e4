/*
 * Robolectric tests that log registration 5001, a B2B-active user, in to the home screen and then
 * drive the people list, a person's page and the meeting screens through their real views. Each
 * test starts with home(), and most then call people(), which opens the all-people screen from the
 * side menu and waits for a known row so the adapter is filled before any search, sort or filter.
 * Some tests add rows to the backend tables before logging in, so the first fetch already carries
 * them. Between actions runUntil polls until the screen, the toast or the Realm store reaches the
 * expected state, and only then do the assertions run.
 */
package com.dalnobex.event.ui.b2b

import android.graphics.Rect
import android.net.ConnectivityManager
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.dalnobex.event.R
import com.dalnobex.event.dao.db.RealmSingleton
import com.dalnobex.event.filter.FilterBottomDialog
import com.dalnobex.event.networking.b2b.allpeople.AllPeople
import com.dalnobex.event.networking.b2b.meeting.Meeting
import com.dalnobex.event.ui.StartChainTestBase
import com.dalnobex.event.ui.b2b.agenda.detail.MeetingDetailFragment
import com.dalnobex.event.ui.b2b.agenda.model.DateGenericItem
import com.dalnobex.event.ui.b2b.agenda.model.GeneralGenericItem
import com.dalnobex.event.ui.b2b.allpeople.detail.PeopleDetailActivity
import com.dalnobex.event.ui.b2b.allpeople.list.AllPeopleFragment
import com.dalnobex.event.ui.b2b.allpeople.list.adapter.AllPeopleAdapter
import com.dalnobex.event.ui.home.HomePageActivity
import com.dalnobex.event.ui.virtual.socket.chat.SocketChatActivity
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** B2B people and meetings as Lina (5001, B2B active), from home. */
class B2BPeopleTest : StartChainTestBase() {

    /**
     * Every test logs in through this helper. The second argument picks the registration whose
     * people and meetings the assertions below expect.
     */
    private fun home(): HomePageActivity = loginToHome("lina.haddad@example.com", "5001")

    /**
     * Opens the people screen from the side menu and waits until a seeded row is drawn, so the
     * list is loaded before the caller acts on it. single() fails the test if no AllPeopleFragment
     * is attached, or more than one.
     */
    private fun HomePageActivity.people(): AllPeopleFragment {
        replaceFragmentsFromSideMenu("ALL_PEOPLE", "All people")
        runUntil { findText("Omar Saleh") != null }
        return supportFragmentManager.fragments.filterIsInstance<AllPeopleFragment>().single()
    }

    /**
     * Clicks the parent of the view that shows the text, not the text view itself. The !! throws
     * at once when no view shows that text.
     */
    private fun HomePageActivity.click(text: String) = findText(text)!!.let { (it.parent as View).performClick() }

    @Test
    fun aSearchNarrowsThePeopleList() {
        val home = home()
        home.people().search("sara")
        // The test waits for a name that does not match the query to disappear, because that
        // proves the search has run. Checking only the matching name could pass on the list before
        // it is filtered.
        runUntil { home.findText("Omar Saleh") == null }
        assertNotNull(home.findText("Sara Nolan"))
        // The logged-in user's own row is dropped too, because that name does not contain the
        // query.
        assertNull(home.findText("Lina Haddad"))
    }

    @Test
    fun aSearchWithoutMatchSaysNoRecord() {
        val home = home()
        home.people().search("zz")
        runUntil { home.findText("Omar Saleh") == null }
        // Nothing matches the query, so the no_record_found text is expected as the latest toast.
        assertEquals(home.getString(R.string.no_record_found), toastText())
    }

    @Test
    fun theFilterSheetNarrowsThePeopleToTheAnswersPicked() {
        val home = home()
        home.people()
        home.findViewById<View>(R.id.text_filter).performClick()
        // The sheet's options arrive after it opens, so the test polls the shown
        // FilterBottomDialog's view tree until the option label is drawn. Only then does it read
        // the sheet.
        runUntil { shownDialog<FilterBottomDialog>()?.window?.decorView?.texts()?.any { it.text.toString() == "Distributors" } == true }
        val sheet = shownDialog<FilterBottomDialog>()!!.window!!.decorView
        assertNotNull(sheet.texts().firstOrNull { it.text.toString() == "You are looking for" })
        // Picking this one answer must remove two known people and keep one, so the list is
        // narrowed to people whose answers include it.
        sheet.texts().first { it.text.toString() == "Distributors" }.tap()
        runUntil { home.findText("Sara Nolan") == null && home.findText("Karim Aziz") == null }
        assertNotNull(home.findText("Omar Saleh"))
    }

    @Test
    fun sortByCountryPutsEachPersonUnderTheirCountry() {
        // the best match is Irish too: by match the list is not grouped by country
        backend.table("registrations").add(JsonParser.parseString("""{"registrationId":5005,"editionId":102,"firstName":"Niamh",
            "lastName":"Byrne","b2bStatus":1,"person":{"country":{"countryName":"Ireland"},"clientMatchmakingCriterias":{"matchmakingCriteriaPercentage":90}}}"""))
        // The extra registration is added before login so that it is part of the first people
        // fetch.
        val home = home()
        home.people()
        home.findViewById<View>(R.id.sort_by_country).performClick()
        val adapter = home.findViewById<RecyclerView>(R.id.rv_people).adapter as AllPeopleAdapter
        // The country sort has been applied once the first adapter item is a date-type header. The
        // match order does not begin with a header.
        runUntil { adapter.items.firstOrNull() is DateGenericItem<*> }
        val rows = adapter.items
            .map { if (it is DateGenericItem<*>) it.date else (it as GeneralGenericItem<*>).data.let { p -> (p as AllPeople).completeName } }
        // Headers and names are flattened into one list. Countries come in alphabetical order
        // (Egypt, Ireland, Jordan), each followed by its people, and both Irish registrations sit
        // under the single Ireland header.
        assertEquals(listOf("Egypt", "Karim Aziz", "Ireland", "Sara Nolan", "Niamh Byrne", "Jordan", "Omar Saleh"), rows)
    }

    @Test
    fun offlineTheLastSortPickedIsTheOneShown() {
        val home = home()
        home.people()
        // Setting the active network info to null makes the device look offline for the two sort
        // clicks that follow.
        shadowOf(home.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        // the second pick comes before the first one's rows are read from the store
        home.findViewById<View>(R.id.sort_by_country).performClick()
        home.findViewById<View>(R.id.sort_by_company).performClick()
        val adapter = home.findViewById<RecyclerView>(R.id.rv_people).adapter as AllPeopleAdapter
        // A header equal to a company name appears only if the company sort is the one applied. If
        // the country result landed last, this wait times out.
        runUntil { adapter.items.any { it is DateGenericItem<*> && it.date == "Lumina Devices" } }
    }

    /** Whole on screen, not cut by a parent. */
    private fun View.showsWhole() = Rect().let { getGlobalVisibleRect(it) && it.width() == width && it.height() == height }

    @Test
    fun thePeopleListEndsAboveTheBottomBarWhichHidesAsALongListScrolls() {
        // Ten extra registrations, ids 6000 to 6009 all in Oman, make the list long enough to
        // scroll.
        repeat(10) { backend.table("registrations").add(JsonParser.parseString("""{"registrationId":${6000 + it},"editionId":102,
            "firstName":"Guest","lastName":"No $it","b2bStatus":1,"person":{"country":{"countryName":"Oman"}}}""")) }
        val home = home()
        home.people()
        val list = home.findViewById<RecyclerView>(R.id.rv_people)
        // Before any scroll, the list's bottom edge must lie above the bottom navigation.
        assertTrue(home.endsAboveBar(list))
        val t = SystemClock.uptimeMillis() // a finger drags the list up by 200 px
        // Sends four events 50 ms apart at x 100: down at y 300, moves to 200 and to 100, then up
        // at y 100. The up stays at 100 because coerceAtMost(2) caps the step index at 2.
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP).forEachIndexed { i, action ->
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50L * i, action, 100f, 300f - 100f * i.coerceAtMost(2), 0))
        }
        val bar = home.findViewById<View>(R.id.bottom_navigation)
        // The bar counts as hidden once it is moved down by at least its own height.
        runUntil { bar.translationY >= bar.height }
    }

    @Test
    @Config(qualifiers = "w320dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text widths
    fun aPersonsPageOpensTheirChatAndJoinsTheConfirmedMeeting() {
        // The first seeded meeting is given a date in the past, so the person page offers to join
        // it.
        backend.table("meetings")[0].asJsonObject.addProperty("dateOfMeeting", "2020-03-09") // Laser demo has begun
        val home = home()
        home.people()
        home.click("Omar Saleh")
        // Waits until the join button is shown and the meeting title is drawn before checking the
        // layout.
        runUntil { home.findViewById<View>(R.id.btn_join).isShown && home.findText("Laser demo") != null }
        // on an upright phone the star and the three buttons show, each label on one line, and the meeting together shows
        val controls = listOf(R.id.img_favorite, R.id.btn_schedule_meeting, R.id.btn_chat, R.id.btn_join).map { home.findViewById<View>(it) }
        // Views that are not TextViews count as one line, so only the labelled buttons are checked
        // for wrapping. The check uses the 320 by 640 dp screen from the config.
        assertTrue(controls.all { it.showsWhole() && ((it as? TextView)?.lineCount ?: 1) == 1 })
        // Only the first meeting row is checked for being fully visible.
        assertTrue(home.findViewById<RecyclerView>(R.id.rv_meetings).getChildAt(0).showsWhole())
        home.findViewById<View>(R.id.btn_chat).performClick()
        // The condition is already true, and the value runUntil hands back is read as the intent
        // that the chat click started.
        val chat = runUntil { true }!!
        assertEquals(SocketChatActivity::class.java.name, chat.component!!.className)
        assertEquals(301, chat.getIntExtra("TO_USER_ID", 0)) // Omar writes for his exhibitor
        // The channel name is built from the logged-in user's registration number, 5001, not from
        // the recipient's.
        assertEquals("private-user.5001", chat.getStringExtra("channel_name"))
        home.findViewById<View>(R.id.btn_join).performClick()
        // The join click first shows the please_wait toast. The intent read afterwards carries the
        // meeting link as its data.
        val meeting = runUntil { toastText() == home.getString(R.string.please_wait) }!!
        assertEquals("https://meet.example.org/derma-1", meeting.dataString)
    }

    /** From home's recommended people: Omar's page lists his meetings with Lina; back home, both days still show. */
    @Test
    fun aPersonShowsTheMeetingsHeldTogether() {
        // Adds a second meeting, requested by 5001 with 5002 taking part, on another day, before
        // login. Home's upcoming list then holds both meetings.
        backend.table("meetings").add(JsonParser.parseString("""{"meetingId":3,"editionId":102,"requesterId":5001,
            "participants":[5002],"title":"Booth tour","dateOfMeeting":"2026-03-11","startTime":"10:00","endTime":"10:30","meetingStatus":1}"""))
        val home = home()
        // Kept as a lambda so the same check can run before the person page opens and again after
        // returning home.
        val upcoming = { home.findText("Laser demo") != null && home.findText("Booth tour") != null }
        runUntil { upcoming() && home.findText("Omar Saleh") != null }
        home.findText("Omar Saleh")!!.tap()
        // The person page's meetings list must hold both shared meetings. The null-safe chain
        // keeps polling while that view is not yet attached.
        runUntil { home.findViewById<View>(R.id.rv_meetings)?.texts()?.map { it.text.toString() }?.containsAll(listOf("Laser demo", "Booth tour")) == true }
        // A meeting that is not shared with this person must not appear on the page.
        assertNull(home.findText("Pharmacy partnership"))
        home.onBackPressed()
        runUntil { home.findText("Omar Saleh") != null }
        // Going back home must leave both upcoming meetings shown.
        assertTrue(upcoming())
    }

    @Test
    fun aFavouritePersonShowsUnderPeople() {
        val home = home()
        home.people()
        // Opens the page for registration 5002 directly instead of tapping its row.
        home.showFragment(PeopleDetailActivity.newInstance(5002))
        // This company and country line is drawn once that person's details have loaded.
        runUntil { home.findText("Lumina Devices, Jordan") != null }
        home.findViewById<View>(R.id.img_favorite).performClick()
        // Waits for the star to become selected before leaving the page, so the toggle has taken
        // effect first.
        runUntil { home.findViewById<View>(R.id.img_favorite).isSelected }
        home.replaceFragmentsFromSideMenu("MY_FAVORITES", "My Favorites")
        runUntil { home.findViewById<ViewPager>(R.id.view_pager) != null }
        // Page index 3 of the favourites pager is where this test expects the favourite people.
        home.findViewById<ViewPager>(R.id.view_pager).currentItem = 3
        runUntil { home.findText("Omar Saleh") != null }
    }

    @Test
    fun acceptingAMeetingConfirmsIt() {
        val home = home()
        // booked after home loaded: only the agenda's own fetch (AgendaV2Presenter) brings it; id 0 lists it last
        backend.table("meetings").add(JsonParser.parseString("""{"meetingId":0,"editionId":102,"requesterId":5001,
            "participants":[],"title":"Booth walk","dateOfMeeting":"2026-03-09","startTime":"12:00","endTime":"12:30","meetingStatus":1}"""))
        // The meeting is added after home has loaded, so the agenda shows it only if the agenda
        // fetches meetings itself.
        home.replaceFragmentsFromSideMenu("MY_AGENDA", "My meetings")
        runUntil { home.findText("Pharmacy partnership") != null }
        assertNotNull(home.findText("Laser demo"))
        runUntil { home.findViewById<RecyclerView>(R.id.rv_meetings).adapter!!.itemCount == 5 } // 2 dates, 3 meetings
        // Opens the meeting that is pending before acceptance.
        home.click("Pharmacy partnership")
        runUntil { home.findText("Pending") != null }
        home.findViewById<View>(R.id.btn_accept).performClick()
        runUntil { home.findText("Confirmed") != null }
        // Meeting 2 must also be stored in Realm with status 1, not only labelled Confirmed on
        // screen.
        runUntil { RealmSingleton.selectRecordAsCopy(Meeting::class.java, "meetingId", 2)?.meetingStatus == 1 }
        // After acceptance the accept button is removed from the layout.
        assertEquals(View.GONE, home.findViewById<View>(R.id.btn_accept).visibility)
    }

    @Test
    fun checkingOutBeforeCheckingInIsRefused() {
        val home = home()
        runUntil { home.findText("Laser demo") != null } // home's upcoming meetings
        // Opens the detail page of meeting 1 directly.
        home.showFragment(MeetingDetailFragment.newInstance(1))
        runUntil { home.findText("Laser demo") != null }
        home.findViewById<View>(R.id.btn_check_out).performClick()
        // Checking out before any check-in is expected to bring this toast.
        runUntil { toastText() == "Please check in first" }
        home.findViewById<View>(R.id.btn_check_in).performClick()
        runUntil { home.findViewById<TextView>(R.id.text_check_in).text.startsWith("Checked in: ") }
        // After check-in the line shows a two-digit hour and minute, and a dash for the missing
        // check-out.
        assertTrue(Regex("Checked in: \\d\\d:\\d\\d, checked out: -").matches(home.findViewById<TextView>(R.id.text_check_in).text))
    }
}
