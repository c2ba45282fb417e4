/*
 * Exercises the e-posters module for a signed-in user: the list fragment and its search, the
 * detail fragment whose ViewPager holds one AbstractSliderItem per content, and the author's
 * meeting button. openAbstracts signs in and waits for the list. openDetail builds on it by
 * clicking a row and waiting for the detail fragment. page then waits for one slider item among
 * the detail's child fragments. Thumbnails and files are served from home.abstractBaseUrl, and
 * opened screens are checked through the intents runUntil returns.
 */
package com.dalnobex.event.ui.epostersabstracts

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.ct7ct7ct7.androidvimeoplayer.view.VimeoPlayerView
import com.dalnobex.event.R
import com.dalnobex.event.ui.StartChainTestBase
import com.dalnobex.event.ui.customWebView.CustomWebViewActivity
import com.dalnobex.event.ui.epostersabstracts.detail.AbstractDetailActivity
import com.dalnobex.event.ui.epostersabstracts.detail.AbstractSliderItem
import com.dalnobex.event.ui.epostersabstracts.detail.YouTubeFullScreenViewActivity
import com.dalnobex.event.ui.epostersabstracts.list.AbstractListActivity
import com.dalnobex.event.ui.home.HomePageActivity
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowLog
import java.net.HttpURLConnection
import java.net.URL

/** E-posters: the list and its search, the detail slider, the author's meeting. */
class AbstractsTest : StartChainTestBase() {

    /**
     * Defaults sign in as registration 5001. Returns home with recycler_view, which by then
     * belongs to the list fragment that has a view.
     */
    private fun openAbstracts(email: String = "lina.haddad@example.com", regNo: String = "5001"): Pair<HomePageActivity, RecyclerView> {
        val home = loginToHome(email, regNo)
        home.replaceFragmentsFromSideMenu("E_POSTERS", "E-Posters")
        runUntil { home.supportFragmentManager.fragments.any { it is AbstractListActivity && it.view != null } }
        return home to home.findViewById(R.id.recycler_view)
    }

    /**
     * The row must have a view holder before it can be clicked, so the wait covers layout;
     * single() fails if more than one detail fragment is present.
     */
    private fun openDetail(position: Int, email: String = "lina.haddad@example.com", regNo: String = "5001"): Pair<HomePageActivity, AbstractDetailActivity> {
        val (home, rows) = openAbstracts(email, regNo)
        runUntil { rows.findViewHolderForAdapterPosition(position) != null }
        rows.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        runUntil { home.supportFragmentManager.fragments.any { it is AbstractDetailActivity && it.view != null } }
        return home to home.supportFragmentManager.fragments.filterIsInstance<AbstractDetailActivity>().single()
    }

    /**
     * Waits until a child fragment whose data id equals contentId has a view, because slider pages
     * only exist once the pager builds them.
     */
    private fun AbstractDetailActivity.page(contentId: Int): AbstractSliderItem {
        runUntil { childFragmentManager.fragments.any { it is AbstractSliderItem && it.data?.id == contentId && it.view != null } }
        return childFragmentManager.fragments.filterIsInstance<AbstractSliderItem>().first { it.data?.id == contentId }
    }

    @Test
    fun theRowsLoadTheirThumbnailsAndASearchNarrowsTheListAndAnEmptyOneRestoresIt() {
        val (home, rows) = openAbstracts()
        // Both abstracts are listed before any search.
        assertEquals(2, rows.adapter!!.itemCount)
        runUntil { rows.findViewHolderForAdapterPosition(1) != null }
        // Each row loads its thumbnail (a file name) from the e-posters' base URL.
        assertEquals(listOf("1.png", "2.png").map { "onBindViewHolder: ${home.abstractBaseUrl}$it" },
            ShadowLog.getLogsForTag("PartnersListAdapter").map { it.msg }.distinct())
        // The query has surrounding spaces and upper case, and the count drops to 1 at once, so
        // matching is expected to be trimmed and case-insensitive.
        home.findViewById<EditText>(R.id.et_search).setText(" Skin ")
        assertEquals(1, rows.adapter!!.itemCount)
        runUntil { home.findText("Laser settings for darker skin") != null }
        // Clearing the query restores both rows.
        home.findViewById<EditText>(R.id.et_search).setText("")
        assertEquals(2, rows.adapter!!.itemCount)
    }

    @Test
    fun anAbstractWithTwoContentsSlidesFromItsImageToItsPdf() {
        val (home, detail) = openDetail(0)
        // The abstract at position 0 has two contents, ids 1 and 2, one pager page each.
        assertEquals(2, detail.requireView().findViewById<ViewPager>(R.id.view_pager).adapter!!.count)
        // Content 1 is an image shown in img_product.
        assertTrue(detail.page(1).requireView().findViewById<View>(R.id.img_product).isShown)
        // Moving the pager to page 1 brings content 2, the PDF, into view.
        detail.requireView().findViewById<ViewPager>(R.id.view_pager).currentItem = 1
        val pdf = detail.page(2)
        // Clicking the PDF page's image is expected to open CustomWebViewActivity with the PDF's
        // address under the base URL.
        pdf.requireView().findViewById<View>(R.id.img_product).performClick()
        val opened = runUntil { true } ?: error("nothing opened")
        assertEquals(CustomWebViewActivity::class.java.name, opened.component!!.className)
        assertEquals(home.abstractBaseUrl + "1-full.pdf", opened.getStringExtra("URL"))
        // Both files must also be served at the base URL, answering HTTP 200.
        for (file in listOf("1-poster.png", "1-full.pdf"))
            assertEquals(200, (URL(home.abstractBaseUrl + file).openConnection() as HttpURLConnection).responseCode)
    }

    @Test
    fun aVideoAbstractOpensItsPlayerOnTheVideoItNames() {
        // Adds content 4 to abstract 2 in edition 102, with isVimeo 1, before signing in, so the
        // second abstract's detail includes it next to its content 3.
        backend.db.getAsJsonObject("modules").getAsJsonArray("abstractContents").add(JsonParser.parseString("""{"id": 4, "editionId": 102,
            "abstractId": 2, "type": 2, "content": "https://vimeo.com/76979871", "isVimeo": 1, "updatedAt": "2026-02-01T08:00:00Z"}"""))
        // Position 1 opens the abstract that holds content 3 and the added content 4.
        val (_, detail) = openDetail(1)
        val player = detail.page(3).requireView().findViewById<ViewGroup>(R.id.youtube_player_view)
        assertTrue(player.isShown)
        // Clicking child 1 of the player's view group is expected to start
        // YouTubeFullScreenViewActivity carrying the video id.
        player.getChildAt(1).performClick()
        val opened = runUntil { true } ?: error("no player opened")
        assertEquals(YouTubeFullScreenViewActivity::class.java.name, opened.component!!.className)
        assertEquals("Lz8aB3kQx9c", opened.getStringExtra("VIDEO_ID"))
        // a Vimeo video named by its full address plays in the Vimeo player
        val vimeo = detail.page(4).requireView().findViewById<VimeoPlayerView>(R.id.vimeo_player_view)
        // Visibility and id are compared as one pair, so a failure shows both; the id is the
        // number at the end of the Vimeo address added above.
        assertEquals(View.VISIBLE to 76979871, vimeo.visibility to vimeo.videoId)
    }

    @Test
    fun joiningAnAuthorsMeetingIsRefusedToAUserNotInIt() {
        // Signed in as registration 5004, whom the test expects not to be a participant of the
        // author's meeting.
        val (home, _) = openDetail(0, "karim.aziz@example.com", "5004")
        // The join button is looked up in the parent of the author's name label, so it is the one
        // in that author's row.
        val join = (home.findText("L. Haddad")!!.parent as View).findViewById<View>(R.id.btn_go_to_meeting)
        assertTrue(join.isShown)
        join.performClick()
        // The refusal shows only as a toast.
        runUntil { toastText() == "Meeting not found" }
    }

    @Test
    fun joiningAnAuthorsMeetingOpensItForAParticipant() {
        val (home, _) = openDetail(0)
        (home.findText("L. Haddad")!!.parent as View).findViewById<View>(R.id.btn_go_to_meeting).performClick()
        // The please-wait toast shows the meeting was found; runUntil then returns the opened
        // intent, whose data is the meeting address.
        val opened = runUntil { toastText() == home.getString(R.string.please_wait) } ?: error("no meeting opened")
        assertEquals("https://meet.example.org/derma-1", opened.dataString)
    }
}
