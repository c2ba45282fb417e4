/*
 * Robolectric tests for the sessions list and the session detail opened from home's side menu, on
 * a 360x1000 dp screen. Extension helpers on HomePageActivity open the list, open a session by
 * tapping the parent of its title, and reach agenda icons by walking up from visible text. They
 * therefore depend on how the row layouts nest. Backend rows are changed before login to seed a
 * case, and runUntil is used to wait for asynchronous loads before asserting. Some tests cover
 * persistence (agenda, CME code), time zones, tutorials and the login prompt reached from a
 * speaker's session.
 */
package com.dalnobex.event.ui.session

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.dalnobex.event.R
import com.dalnobex.event.custom.CardAgendaTypeView
import com.dalnobex.event.custom.CardAgendaView
import com.dalnobex.event.custom.fab.FloatingTextButton
import com.dalnobex.event.ui.StartChainTestBase
import com.dalnobex.event.ui.base.BaseFragment
import com.dalnobex.event.ui.cpd.list.CMECodeDialogFragment
import com.dalnobex.event.ui.guide.EventGuideActivity
import com.dalnobex.event.ui.home.HomePageActivity
import com.dalnobex.event.ui.login.LoginActivity
import com.dalnobex.event.ui.map.FloorPlanFragment
import com.dalnobex.event.ui.speaker.detail.SpeakerDetailActivity
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.Base64
import java.util.TimeZone

/** Sessions on the seed: "Scientific programme" holds Opening plenary and Cosmetic science, "Workshops" one more. */
@Config(qualifiers = "w360dp-h1000dp")
class SessionsTest : StartChainTestBase() {
    /**
     * openSessions waits until all three titles are listed, whichever category is selected.
     */
    private val sessions = listOf("Opening plenary", "Lasers in practice", "Cosmetic science")

    /**
     * Returns an empty list when the view is missing rather than failing, so runUntil can poll
     * before the list exists.
     */
    private fun HomePageActivity.rows(id: Int = R.id.recycler_view): List<String> =
        findViewById<View>(id)?.texts()?.map { it.text.toString() }.orEmpty()

    private fun HomePageActivity.openSessions() {
        // Opens the list through the side-menu action key directly, not by tapping a menu entry.
        replaceFragmentsFromSideMenu("SESSIONS", "Sessions")
        runUntil { rows().containsAll(sessions) }
    }

    private fun HomePageActivity.openSession(name: String) {
        openSessions()
        (findText(name)!!.parent as View).performClick()
        runUntil { rows(R.id.rv_lecture).isNotEmpty() }
    }

    /**
     * Two levels up from a lecture title is its row, and that row holds the lecture's agenda icon.
     */
    private fun HomePageActivity.agendaIcon(lecture: String): View =
        (findText(lecture)!!.parent.parent as View).findViewById(R.id.img_agenda)

    private fun HomePageActivity.cmeDialog(): CMECodeDialogFragment {
        // The CME dialog belongs to the current main fragment's child fragment manager under the
        // tag "cmeDialog". The cast fails if another fragment is found there.
        findViewById<View>(R.id.layout_cpd_attendance).performClick()
        runUntil { true }
        return supportFragmentManager.findFragmentById(R.id.main_container)!!
            .childFragmentManager.findFragmentByTag("cmeDialog") as CMECodeDialogFragment
    }

    /** Sara, the seed's only delegate (the CME card is for delegates), with her B2B profile complete so she lands on home. */
    private fun loginAsDelegate(): HomePageActivity {
        // Marking her B2B profile complete before login lets loginToHome land on home.
        backend.table("registrations").map { it.asJsonObject }.first { it["registrationId"].asInt == 5003 }.addProperty("b2bCompletionProfile", 1)
        return loginToHome("sara.nolan@example.com", "5003")
    }

    private fun CMECodeDialogFragment.enter(code: String) {
        // The !! fails the test if the fragment has not created its dialog yet.
        dialog!!.findViewById<EditText>(R.id.edit_auth).setText(code)
        dialog!!.findViewById<View>(R.id.btn_ok).performClick()
        runUntil { true }
    }

    @Test
    fun aCategoryListsItsTwoSessions() {
        val home = loginToHome()
        home.openSessions()
        // btn_next moves to the next category. Once "Lasers in practice" is gone, only that
        // category's sessions remain.
        home.findViewById<View>(R.id.btn_next).performClick()
        runUntil { !home.rows().contains("Lasers in practice") }
        assertEquals(listOf("Opening plenary", "Cosmetic science"), home.rows().filter { it in sessions })
    }

    @Test
    fun leavingSessionsBeforeTheirTutorialShowsKeepsItForTheNextVisit() {
        val home = loginToHome()
        home.tapSideMenu("Sessions")
        shadowOf(Looper.getMainLooper()).idle() // the list opens; its tutorial is due 300 ms later
        // Going back inside those 300 ms, then waiting 500, means the tutorial was never shown, so
        // the next visit still adds it to show_case_container.
        home.onBackPressed()
        settle(500)
        home.tapSideMenu("Sessions")
        runUntil { home.findViewById<ViewGroup>(R.id.show_case_container)?.childCount ?: 0 > 0 }
    }

    @Test
    fun aSearchWithNoMatchShowsTheEmptyState() {
        val home = loginToHome()
        home.openSessions()
        home.findViewById<EditText>(R.id.et_search).setText("zzz")
        runUntil { true }
        // The list's only text is the no-match message, with the query filled in.
        assertEquals(listOf(home.getString(R.string.no_session_matches, "zzz")), home.rows())
    }

    @Test
    fun aLectureAddedToTheAgendaStaysThereOnReopening() {
        val home = loginToHome("lina.haddad@example.com", "5001")
        home.openSession("Opening plenary")
        // After tapping the icon, the test goes back twice (detail, then list) and reopens the
        // session. The icon's selected state must come from stored data, and the other lecture
        // must stay unselected.
        home.agendaIcon("Biologics in psoriasis").performClick()
        runUntil { true }
        home.onBackPressed()
        home.onBackPressed()
        runUntil { true }
        home.openSession("Opening plenary")
        assertTrue(home.agendaIcon("Biologics in psoriasis").isSelected)
        assertTrue(!home.agendaIcon("Treat to target").isSelected)
    }

    @Test
    fun aCmeCodeIsStoredAndShownAgain() {
        val home = loginAsDelegate()
        home.openSession("Opening plenary")
        // The entered code shows on the detail page, and reopening the dialog prefills it.
        home.cmeDialog().enter("4711")
        assertTrue(home.findText("4711") != null)
        val again = home.cmeDialog()
        assertEquals("4711", again.dialog!!.findViewById<EditText>(R.id.edit_auth).text.toString())
    }

    @Test
    fun anEmptyCmeCodeIsRefused() {
        val home = loginAsDelegate()
        home.openSession("Opening plenary")
        val dialog = home.cmeDialog()
        // An empty code leaves the dialog showing with the required-field error instead of closing
        // it.
        dialog.enter("")
        assertTrue(dialog.dialog!!.isShowing)
        assertEquals(home.getString(R.string.err_msg_field_required), dialog.dialog!!.findViewById<android.widget.TextView>(R.id.text_error_msg).text.toString())
    }

    @Test
    fun theSpeakersTabListsTheSessionsSpeakerAndOpensThem() {
        val home = loginToHome()
        home.openSession("Opening plenary")
        home.findViewById<TabLayout>(R.id.tabs).getTabAt(1)!!.select()
        runUntil { true }
        // The speaker's row shows the name with its title prefix.
        assertEquals(listOf("Prof. Anna Weber"), home.rows(R.id.rv_speaker))
        home.findText("Prof. Anna Weber")!!.tap()
        runUntil { home.supportFragmentManager.findFragmentById(R.id.main_container) is SpeakerDetailActivity && home.findText("University Hospital") != null }
    }

    @Test
    fun timesShowInTheEditionsZoneWhateverTheDevicesZone() {
        val deviceZone = TimeZone.getDefault()
        // The device zone is moved to Tokyo and restored in finally, so later tests run with the
        // original default.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"))
        try {
            val home = loginToHome()
            home.openSession("Opening plenary")
            // The session's 09:30-11:00 and its lecture's 09:30-10:15 are expected as written in
            // the edition's zone, not shifted to Tokyo time.
            assertNotNull(home.findText("09:30 AM - 11:00 AM"))
            assertTrue("09:30 AM - 10:15 AM" in home.rows(R.id.rv_lecture))
        } finally {
            TimeZone.setDefault(deviceZone)
        }
    }

    /** Another tab, then a speaker's session: the pages left behind take the login too. */
    @Test
    fun aGuestWhoOpenedAnotherTabLogsInFromTheAgendaPromptOfASpeakersSession() {
        val home = loginToHome()
        // Opening the guide tab first leaves another page behind, so the login has to reach pages
        // beyond the current one.
        home.findViewById<View>(R.id.tab_guide).performClick()
        runUntil { home.supportFragmentManager.findFragmentById(R.id.main_container) is EventGuideActivity }
        home.tapSideMenu("Speakers")
        runUntil { home.findText("Anna Weber") != null }
        home.findText("Anna Weber")!!.tap()
        runUntil { home.findText("University Hospital") != null }
        home.findViewById<TabLayout>(R.id.tabs).getTabAt(1)!!.select()
        runUntil { home.rows(R.id.rv_sessions).isNotEmpty() }
        home.findText("Opening plenary")!!.tap()
        runUntil { home.rows(R.id.rv_lecture).isNotEmpty() }
        // As a guest, adding to the agenda asks for login. The positive button starts
        // LoginActivity, which is launched from the intent runUntil returns.
        home.findText(home.getString(R.string.add_to_agenda))!!.performClick()
        shownDialog<AlertDialog>()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val login = launch(runUntil { true }!!) as LoginActivity
        login.type("lina.haddad@example.com", "5001")
        login.findViewById<View>(R.id.btn_login).performClick()
        // Waits until the login is stored and "check_attendees_module" has been cleared, before
        // the same page's button is used again.
        runUntil { preferences.getBoolean("is_user_logged_in", false) && !preferences.getBoolean("check_attendees_module", true) }
        home.findText(home.getString(R.string.add_to_agenda))!!.performClick()
        runUntil { home.findText(home.getString(R.string.remove_from_agenda)) != null }
        // Going back after the login returns to the speaker detail with its content intact.
        home.onBackPressed()
        runUntil { home.supportFragmentManager.findFragmentById(R.id.main_container) is SpeakerDetailActivity && home.findText("University Hospital") != null }
    }

    @Test
    fun theLiveVirtualSessionOffersWatchNowAndOpensItsLiveLink() {
        val home = loginToHome("lina.haddad@example.com", "5001")
        home.openSession("Cosmetic science")
        val join = home.findViewById<FloatingTextButton>(R.id.fab_join_meeting)
        assertEquals(home.getString(R.string.watch_now), join.title.toString())
        assertTrue(home.endsAboveBar(join))
        join.performClick()
        // The live link puts the Base64 of the session id after the edition path. "session-303" is
        // encoded the same way here to build the expected prefix.
        val session = Base64.getEncoder().encodeToString("session-303".toByteArray())
        assertTrue(runUntil { true }!!.dataString!!.startsWith("${backend.url}derma2026/live-session-lecture/$session/"))
    }

    @Test
    fun theLocationCardOpensTheFloorPlanOfItsHall() {
        val home = loginToHome()
        home.openSession("Opening plenary")
        home.findText(home.getString(R.string.view_location))!!.tap()
        runUntil { home.supportFragmentManager.findFragmentById(R.id.main_container) is FloorPlanFragment }
    }

    @Test
    fun onlyTheDateCardShowsATimeLabel() {
        val home = loginAsDelegate()
        home.openSession("Opening plenary")
        // Every card has a textView3 label, but only the date card shows one. It shows the
        // 09:30-11:00 span as "1 hr, 30 mins".
        val labels = listOf(R.id.layout_date_time, R.id.layout_location, R.id.layout_cpd_attendance, R.id.layout_description)
            .map { home.findViewById<View>(it).findViewById<TextView>(R.id.textView3) }
        assertEquals(listOf("1 hr, 30 mins"), labels.filter { it.visibility == View.VISIBLE }.map { it.text.toString() })
        val detail = home.supportFragmentManager.findFragmentById(R.id.main_container) as BaseFragment
        // The date card's icon is tinted with the detail fragment's primary colour.
        assertEquals(detail.mPrimaryColor, home.findViewById<View>(R.id.layout_date_time).findViewById<ImageView>(R.id.img_icon).imageTintList!!.defaultColor)
        // Freshly built cards of both types show their icon once setLeftIcon has been called.
        val icons = listOf(CardAgendaView(home).apply { setLeftIcon(R.drawable.ic_session_time) }, CardAgendaTypeView(home).apply { setLeftIcon(R.drawable.ic_session_time) })
        assertEquals(listOf(View.VISIBLE, View.VISIBLE), icons.map { it.findViewById<View>(R.id.img_icon).visibility })
    }
}
