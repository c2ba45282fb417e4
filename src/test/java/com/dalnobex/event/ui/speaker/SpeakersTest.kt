/*
 * Robolectric tests for the speakers list and speaker detail opened from home's side menu, on a
 * 360x1000 dp screen. openSpeakers waits until all three seeded speakers are listed, and
 * openSpeaker taps the row two levels above a name, then waits for the favourite star. favourites
 * reads the speakers tab of the favourites hub, filtered to those names. The tests cover sorting,
 * search, course filtering, favourites for users and guests, bio links, tutorials and the B2B
 * actions. Backend JSON is changed before login to seed special cases.
 */
package com.dalnobex.event.ui.speaker

import android.app.Dialog
import android.text.Spanned
import android.text.style.URLSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.dalnobex.event.R
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.dalnobex.event.ui.StartChainTestBase
import com.dalnobex.event.ui.b2b.schedulemeeting.ScheduleMeetingActivity
import com.dalnobex.event.ui.home.HomePageActivity
import com.dalnobex.event.ui.speaker.list.SpeakerListActivity
import com.dalnobex.event.ui.virtual.socket.chat.SocketChatActivity
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

/** Speakers on the seed's speakers: Anna Weber and Mei Tanaka (Germany), Youssef Karam (UAE). */
@Config(qualifiers = "w360dp-h1000dp")
class SpeakersTest : StartChainTestBase() {
    private val names = listOf("Anna Weber", "Mei Tanaka", "Youssef Karam")

    private fun HomePageActivity.openSpeakers(): SpeakerListActivity {
        replaceFragmentsFromSideMenu("SPEAKERS", "Speakers")
        // Returns the list fragment so that a test can use its sortItem.
        runUntil { rows().containsAll(names) }
        return supportFragmentManager.findFragmentById(R.id.main_container) as SpeakerListActivity
    }

    private fun HomePageActivity.rows(id: Int = R.id.rv_speaker): List<String> =
        findViewById<View>(id)?.texts()?.map { it.text.toString() }.orEmpty()

    private fun HomePageActivity.openSpeaker(name: String) {
        (findText(name)!!.parent.parent as View).performClick()
        // The detail is taken as open once the favourite star is shown.
        runUntil { findViewById<View>(R.id.img_fav_speaker)?.isShown == true }
    }

    private fun HomePageActivity.star() = findViewById<View>(R.id.img_fav_speaker).performClick()

    /** The speakers tab of the favourites hub. */
    private fun HomePageActivity.favourites(): List<String> {
        replaceFragmentsFromSideMenu("MY_FAVORITES", "My Favorites")
        runUntil { findText(getString(R.string.speakers)) != null }
        (findText(getString(R.string.speakers))!!.parent as View).performClick()
        // An unstarred list shows empty_layout instead of rows, so the wait ends on either. The
        // result keeps only speaker names.
        runUntil { findViewById<View>(R.id.empty_layout)?.isShown == true || rows().isNotEmpty() }
        return rows().filter { it in names }
    }

    @Test
    fun sortByCountryGivesOneSectionPerCountry() {
        val home = loginToHome()
        // The sort menu item's action view opens a bottom sheet of sort keys.
        home.openSpeakers().sortItem!!.actionView!!.performClick()
        val sheet = shownDialog<BottomSheetDialog>()!!.window!!.decorView
        runUntil { sheet.texts().any { it.text == home.getString(R.string.country) } }
        (sheet.texts().first { it.text == home.getString(R.string.country) }.parent as View).performClick()
        runUntil { home.rows().firstOrNull() == "Germany" }
        // Each country header comes before its speakers, and Germany comes before the UAE.
        assertEquals(listOf("Germany", "Anna Weber", "Mei Tanaka", "United Arab Emirates", "Youssef Karam"),
            home.rows().filter { it in names || it == "Germany" || it == "United Arab Emirates" })
    }

    @Test
    fun searchNarrowsTheListAndAnEmptySearchRestoresIt() {
        val home = loginToHome()
        home.openSpeakers()
        val search = home.findViewById<EditText>(R.id.et_search)
        // The lowercase query still matches. The single-letter rows kept by the filter are the
        // section headers, so one match yields its letter and its name.
        search.setText("tanaka")
        runUntil { true }
        assertEquals(listOf("M", "Mei Tanaka"), home.rows().filter { it in names || it.length == 1 })
        search.setText("")
        runUntil { true }
        // An empty query brings back all three speakers under their initials.
        assertEquals(listOf("A", "Anna Weber", "M", "Mei Tanaka", "Y", "Youssef Karam"),
            home.rows().filter { it in names || it.length == 1 })
    }

    @Test
    fun aFavouriteShowsInFavouritesAndLeavesWhenUnstarred() {
        val home = loginToHome("lina.haddad@example.com", "5001")
        home.openSpeakers()
        home.openSpeaker("Anna Weber")
        home.star()
        assertEquals(listOf("Anna Weber"), home.favourites())
        home.openSpeaker("Anna Weber")
        home.star()
        // Unstarring asks for confirmation, and only the positive button removes the favourite.
        shownDialog<AlertDialog>()!!.getButton(Dialog.BUTTON_POSITIVE).performClick()
        assertEquals(emptyList<String>(), home.favourites())
    }

    @Test
    fun aGuestIsAskedToLogInAndStarsNothing() {
        val home = loginToHome()
        home.openSpeakers()
        home.openSpeaker("Anna Weber")
        home.star()
        // A guest who declines the login prompt has nothing starred.
        shownDialog<AlertDialog>()!!.getButton(Dialog.BUTTON_NEGATIVE).performClick()
        assertEquals(emptyList<String>(), home.favourites())
    }

    @Test
    fun detailListsTheSpeakersLecturesAndSessions() {
        // The bio has one bare www address and one anchor. Both must become URLSpans, so the test
        // expects 2.
        backend.db.getAsJsonObject("modules").getAsJsonArray("speakers")[0].asJsonObject.addProperty("speakerBio", "See www.example.com or <a href=\"https://example.org\">our page</a>")
        val home = loginToHome()
        home.openSpeakers()
        home.openSpeaker("Anna Weber")
        assertNotNull(home.findText("University Hospital"))
        val bio = home.findViewById<View>(R.id.layout_bio).findViewById<TextView>(R.id.text2).text as Spanned
        assertEquals(2, bio.getSpans(0, bio.length, URLSpan::class.java).size)
        // Rows containing a comma are left out, so that only lecture titles are compared.
        assertEquals(listOf("Biologics in psoriasis", "Treat to target"), home.rows(R.id.rv_lecture).filter { !it.contains(",") })
        home.findViewById<TabLayout>(R.id.tabs).getTabAt(1)!!.select()
        runUntil { true }
        assertEquals("Opening plenary", home.rows(R.id.rv_sessions).first())
    }

    @Test
    fun aSpeakerWithoutLecturesKeepsTheSessionsTabAfterOpeningOne() {
        backend.db.getAsJsonObject("modules").getAsJsonArray("lectures").map { it.asJsonObject }
            .first { it["id"].asInt == 404 }.add("speakersIds", JsonArray())
        val home = loginToHome()
        home.openSpeakers()
        home.openSpeaker("Mei Tanaka")
        val tabs = home.findViewById<TabLayout>(R.id.tabs)
        val sessionsTab = tabs.getTabAt(0)!!.text
        home.findText("Cosmetic science")!!.tap()
        runUntil { home.rows(R.id.rv_lecture).isNotEmpty() }
        home.onBackPressed()
        runUntil { home.findText("Cosmetic Science Lab") != null }
        // After opening a session and coming back, the detail still has just that one tab.
        assertEquals(listOf(sessionsTab), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text })
    }

    @Test
    fun aCourseListsOnlyTheSpeakersOfItsSessionsAndLectures() {
        val home = loginToHome()
        home.openSpeakers()
        // Each tap on btn_next moves to the next course. The list keeps only the speakers of that
        // course's sessions and lectures.
        home.findViewById<View>(R.id.btn_next).performClick()
        runUntil { "Youssef Karam" !in home.rows() }
        assertEquals(listOf("Anna Weber", "Mei Tanaka"), home.rows().filter { it in names })
        home.findViewById<View>(R.id.btn_next).performClick()
        runUntil { "Anna Weber" !in home.rows() }
        assertEquals(listOf("Youssef Karam"), home.rows().filter { it in names })
    }

    @Test
    fun leavingASpeakerBeforeOrWhileItsTutorialShowsKeepsTheAppGoing() {
        val home = loginToHome()
        home.openSpeakers()
        home.openSpeaker("Anna Weber")
        home.onBackPressed() // within the half second before its tutorial shows
        runUntil { home.rows().containsAll(names) }
        home.openSpeaker("Anna Weber") // the left page's tutorial check comes first
        runUntil { home.tutorialShows() }
        home.onBackPressed()
        // Leaving while the tutorial shows must still record "favorite_speaker_shown" and return
        // to the full list.
        runUntil { preferences.getBoolean("favorite_speaker_shown", false) && home.rows().containsAll(names) }
    }

    @Test
    fun aSpeakerWhoIsAB2BPersonShowsTheMeetingsWithThemAndOffersMeetingAndChat() {
        val home = loginToHome("lina.haddad@example.com", "5001")
        home.openSpeakers()
        home.openSpeaker("Youssef Karam")
        runUntil { home.findText("Laser demo") != null }
        home.findViewById<View>(R.id.layout_schedule_meeting).performClick()
        // Calls settle(200) up to 50 times and takes the first non-null result, which is the
        // intent that the schedule tap started.
        val meeting = (1..50).firstNotNullOf { settle(200) }
        assertEquals(ScheduleMeetingActivity::class.java.name, meeting.component!!.className)
        // PERSON_ID is the speaker's registration 5002. The chat intent carries the same id as
        // TO_USER_ID.
        assertEquals(5002, meeting.getIntExtra("PERSON_ID", 0))
        assertTrue(home.endsAboveBar(home.findViewById(R.id.btn_chat)))
        home.findViewById<View>(R.id.btn_chat).performClick()
        val chat = runUntil { true }!!
        assertEquals(SocketChatActivity::class.java.name, chat.component!!.className)
        assertEquals(5002, chat.getIntExtra("TO_USER_ID", 0))
    }
}
