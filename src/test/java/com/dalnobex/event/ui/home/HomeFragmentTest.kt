/*
 * Drives the home screen through login, taps, simulated scrolling, fake backend edits and local
 * broadcasts, and checks what it shows to guests, visitors and exhibitors. Each test starts from
 * loginToHome, with or without an email and registration number, and then reads the tool grid, the
 * slider pager and the lists of the resulting HomePageActivity. Changes reach the screen in one of
 * two ways: the test edits backend.db and then calls callSyncApi, or it writes Realm directly and
 * broadcasts a reload intent under SaveDataService.TAG. Private extensions on HomePageActivity
 * keep the tool lookup, tool taps, visibility checks and the scroll simulation in one place.
 */
package com.dalnobex.event.ui.home

import androidx.appcompat.app.AlertDialog
import android.view.View
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalnobex.event.R
import com.dalnobex.event.ui.StartChainTestBase
import com.dalnobex.event.ui.base.AppConstants
import com.dalnobex.event.ui.favorite.FavoriteActivity
import com.dalnobex.event.ui.home.adapter.ExToolGridAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import com.google.gson.JsonParser
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.dalnobex.event.dao.db.RealmSingleton
import com.dalnobex.event.networking.response.syncresponse.exhibitor.RMExhibitor
import com.dalnobex.event.service.SaveDataService
import com.dalnobex.event.networking.response.syncresponse.ads.RMAds
import com.dalnobex.event.ui.home.header.HeaderFragment
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class HomeFragmentTest : StartChainTestBase() {

    /**
     * The unchecked cast throws if rv_tools has no adapter yet or has a different adapter type, so
     * it is only read once loginToHome has returned the home screen.
     */
    private val HomePageActivity.tools get() = findViewById<RecyclerView>(R.id.rv_tools).adapter as ExToolGridAdapter

    /**
     * Waits until a view with the title exists, because the grid may still be binding, and only
     * then taps it. settle(500) afterwards lets the tap's effects, such as a dialog or a fragment
     * swap, run before the caller asserts.
     */
    private fun HomePageActivity.tapTool(title: String) {
        runUntil { findText(title) != null }
        findText(title)!!.tap()
        settle(500)
    }

    /**
     * isShown is true only when this view and every ancestor are visible and attached to a window,
     * so a hidden parent also makes it false.
     */
    private fun HomePageActivity.visible(id: Int) = findViewById<View>(id).isShown

    @Test
    fun guestHomeOffersBadgeAgendaFavouritesAndTheLoginButton() {
        val home = loginToHome()
        // The order and the set of tools are compared exactly, so any reordering or extra tool
        // fails the test.
        assertEquals(listOf("E-Badge", "My Agenda", "My Favorites"), home.tools.items.map { it.moduleIdentifier })
        assertTrue(home.visible(R.id.button_login))
    }

    @Test
    fun exhibitorHomeOffersLeadsAndMessagingAndListsOwnProducts() {
        val home = loginToHome("omar.saleh@example.com", "5002")
        assertEquals(listOf("Leads", "Messaging", "My Favorites"), home.tools.items.map { it.moduleIdentifier })
        val products = home.findViewById<RecyclerView>(R.id.home_recyclerview_products)
        // The product list fills asynchronously, so the test waits for a non-zero item count
        // before it checks visibility; a missing adapter counts as 0.
        runUntil { (products.adapter?.itemCount ?: 0) > 0 }
        assertTrue(home.visible(R.id.home_recyclerview_products))
        assertTrue(home.visible(R.id.text_initials))
        // The profile-completion ring shows the exhibitor's completion.
        assertEquals("70%", home.findViewById<TextView>(R.id.text_initials).text.toString())
    }

    @Test
    fun sliderShowsTheEditionsAdsInThePager() {
        val home = loginToHome()
        // Expects exactly one pager page, one per ad the seeded backend serves. A null adapter
        // gives null here and fails the comparison.
        assertEquals(1, home.findViewById<androidx.viewpager.widget.ViewPager>(R.id.view_pager).adapter?.count)
        assertTrue(home.visible(R.id.view_pager))
        // A later sync (a return to home) does not bring the unchanged ads again: no second full-screen ad.
        runUntil { ShadowDialog.getShownDialogs().isNotEmpty() }
        // getShownDialogs keeps every dialog shown during the test. If the count is unchanged
        // after the second sync, no further ad dialog appeared.
        val shown = ShadowDialog.getShownDialogs().size
        home.callSyncApi()
        // Waits for the app-wide syncInProcess flag to clear, then settles so that any dialog the
        // sync would open has time to appear.
        runUntil { !AppConstants.syncInProcess }
        settle(500)
        assertEquals(shown, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun sliderWithoutAdsShowsTheEditionsFirstSliderImage() {
        // Removes the ads module from the fake backend before login, so the first sync brings no
        // ads. The slider then falls back to the placeholder and hides the pager.
        backend.db.getAsJsonObject("modules").remove("ads")
        val home = loginToHome()
        assertTrue(home.visible(R.id.placeHolder))
        assertFalse(home.visible(R.id.view_pager))
    }

    @Test
    fun guestTappingALoginOnlyToolIsAskedToLogIn() {
        val home = loginToHome()
        home.tapTool("My Agenda")
        // The ?.text gives null if the dialog has no message view, and the comparison then fails
        // instead of throwing.
        assertEquals(home.getString(R.string.login_required_msg), shownDialog<AlertDialog>()!!.findViewById<TextView>(android.R.id.message)?.text)
    }

    /** Scrolls the content down as a list does, through the bar's parent. */
    private fun HomePageActivity.scrollContent(): Float {
        val content = findViewById<View>(R.id.main_container)
        val bar = findViewById<View>(R.id.bottom_navigation)
        (bar.parent as CoordinatorLayout).run {
            // CoordinatorLayout passes onNestedScroll only to behaviours that accepted
            // onStartNestedScroll, so the start call must come first. The scroll then reports 80
            // pixels of consumed downward scroll.
            onStartNestedScroll(content, content, ViewCompat.SCROLL_AXIS_VERTICAL, ViewCompat.TYPE_TOUCH)
            onNestedScroll(content, 0, 80, 0, 0, ViewCompat.TYPE_TOUCH, IntArray(2))
        }
        settle(500)
        // A translationY of 0 means the bar is fully shown; a positive value means it slid down.
        return bar.translationY
    }

    @Test
    fun tappingMyFavoritesOpensTheFavouritesScreenWhoseScrollHidesTheBottomBar() {
        val home = loginToHome("lina.haddad@example.com", "5001")
        // The same simulated scroll leaves the bar in place on the home content but moves it once
        // the favourites fragment fills main_container. Hiding therefore depends on which fragment
        // is in the container.
        assertEquals(0f, home.scrollContent())
        home.tapTool("My Favorites")
        assertTrue(home.supportFragmentManager.findFragmentById(R.id.main_container) is FavoriteActivity)
        assertTrue(home.scrollContent() > 0f)
    }

    @Test
    fun recommendedPeopleScrollSideways() {
        val home = loginToHome("lina.haddad@example.com", "5001")
        val people = home.findViewById<RecyclerView>(R.id.home_recyclerview_recommended_people)
        // Waits for at least one attached child so the list is populated before it reads the
        // orientation. The cast fails for any other kind of layout manager.
        runUntil { people.childCount > 0 }
        assertEquals(RecyclerView.HORIZONTAL, (people.layoutManager as LinearLayoutManager).orientation)
    }

    @Test
    fun aSyncThatBringsANewExhibitorReloadsTheRecommendedExhibitors() {
        val home = loginToHome("lina.haddad@example.com", "5001")
        runUntil { home.findText("Lumina Devices") != null }
        val modules = backend.db.getAsJsonObject("modules")
        // Appends a new exhibitor and one product of it to the fake backend for edition 102, each
        // with a far-future updatedAt, before triggering the sync.
        modules.getAsJsonArray("exhibitors").add(JsonParser.parseString("""{"exhibitorId":303,"editionId":102,"catalogName":"Radiant Optics",
            "type":1,"publish":1,"status":1,"updatedAt":"2099-01-01T00:00:00Z"}"""))
        modules.getAsJsonArray("products").add(JsonParser.parseString("""{"exhibitorProductId":504,"exhibitorId":303,"editionId":102,
            "name":"Beam 2","status":1,"published":1,"approved":1,"productCategoryId":1,"updatedAt":"2099-01-01T00:00:00Z"}"""))
        home.callSyncApi()
        // There is no separate assert: reaching an item count of exactly 2 in home_recyclerview is
        // the expected outcome of the sync.
        runUntil { home.findViewById<RecyclerView>(R.id.home_recyclerview).adapter?.itemCount == 2 }
    }

    @Test
    fun aReloadWhoseUpdatesAreFollowedByOtherEntriesReloadsTheSectionsAndTheSlider() {
        val home = loginToHome("lina.haddad@example.com", "5001")
        runUntil { home.findText("Lumina Devices") != null }
        // Renames the exhibitor directly in Realm, outside any sync, so only the broadcast below
        // can bring the new name onto the screen.
        RealmSingleton.realm.executeTransaction {
            it.where(RMExhibitor::class.java).equalTo("catalogName", "Lumina Devices").findFirst()!!.catalogName = "Lumina Optics"
        }
        val slider = home.findViewById<androidx.viewpager.widget.ViewPager>(R.id.view_pager).adapter
        // Sends the same local broadcast action SaveDataService uses, with reload set. Each map is
        // keyed by edition 102 and holds a true entry followed by a false one, which is the case
        // the test name describes.
        LocalBroadcastManager.getInstance(home).sendBroadcast(Intent(SaveDataService.TAG).putExtra("reload", true)
            .putExtra("reload_ads", hashMapOf(102 to hashMapOf(1 to true, 3 to false)))
            .putExtra("reload_map", hashMapOf(102 to hashMapOf(2 to true, 3 to false))))
        runUntil { home.findText("Lumina Optics") != null }
        // The adapter captured before the broadcast must differ by reference from the current one.
        // This shows the slider got a new adapter rather than being refreshed in place.
        assertTrue(slider !== home.findViewById<androidx.viewpager.widget.ViewPager>(R.id.view_pager).adapter)
    }

    @Test
    fun eachSliderPageCallsTheCallbackItWasMadeWith() {
        val home = loginToHome()
        val clicked = mutableListOf<Int>()
        // Builds two HeaderFragment pages, each with its own callback that records its page number
        // n. Clicking page 1's image must record only 1, so a page never fires a callback it was
        // not given.
        val pages = (1..2).map { n -> HeaderFragment.newInstance(RMAds(), n, object : HeaderFragment.OnImageClicked {
            override fun onImageClick() { clicked.add(n) } }) }
        // commitNow attaches each page synchronously, so imgBg exists before the click.
        pages.forEach { home.supportFragmentManager.beginTransaction().add(R.id.main_container, it).commitNow() }
        pages[0].imgBg.performClick()
        assertEquals(listOf(1), clicked)
    }
}
