/*
 * Checks the exhibitor detail fragment and the favourites flow from a signed-in home screen.
 * openExhibitor builds a detail fragment for an id, shows it and waits for its view and the
 * exhibitor's name. The tests then read its products, card views, members, saved state, tutorial
 * flag, favourite star and booth row. Favourite state is read straight from Realm through
 * RealmSingleton: status 1 after marking, status 3 after confirmed removal, and no record at all
 * when the default sign-in tries.
 */
package com.dalnobex.event.ui.exhibitor

import android.content.DialogInterface
import android.text.Spanned
import android.text.style.URLSpan
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.dalnobex.event.R
import com.dalnobex.event.custom.CardWithButtonInfoView
import com.dalnobex.event.dao.db.RealmSingleton
import com.dalnobex.event.networking.response.syncresponse.exhibitor.RMFavoriteExhibitor
import com.dalnobex.event.ui.StartChainTestBase
import com.dalnobex.event.ui.exhibitor.detail.ExhibitorDetailActivity
import com.dalnobex.event.ui.exhibitor.list.ExhibitorListActivity
import com.dalnobex.event.ui.home.HomePageActivity
import com.dalnobex.event.ui.map.FloorPlanFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** Exhibitor detail and My Favorites, from home. */
class ExhibitorDetailTest : StartChainTestBase() {

    /**
     * The wait looks for the name of exhibitor 301 whatever id is passed, so it only fits calls
     * with 301, as all in this file are.
     */
    private fun HomePageActivity.openExhibitor(id: Int): ExhibitorDetailActivity {
        val screen = ExhibitorDetailActivity.newInstance(id)
        showFragment(screen)
        runUntil { screen.view?.let { findText("Lumina Devices") } != null }
        return screen
    }

    @Test
    fun theExhibitorsModuleSearchesAndOpensOne() {
        // The default sign-in, which the guest test below treats as a guest.
        val home = loginToHome()
        home.replaceFragmentsFromSideMenu("EXHIBITORS", "Exhibitors")
        runUntil { home.findText("DermaCare Labs") != null }
        val list = home.supportFragmentManager.fragments.filterIsInstance<ExhibitorListActivity>().single().requireView()
        // A leading space and upper case still find one exhibitor, so the search is expected to
        // trim and ignore case.
        list.findViewById<EditText>(R.id.et_search).setText(" LUMINA")
        // Waits for the other exhibitor to drop out before counting rows.
        runUntil { home.findText("DermaCare Labs") == null }
        val rows = list.findViewById<RecyclerView>(R.id.recycler_view)
        assertEquals(1, rows.adapter!!.itemCount)
        // The only row opens its exhibitor, whose products then show.
        rows.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        runUntil { home.findText("Glow LED") != null }
    }

    @Test
    fun anExhibitorShowsItsTwoProducts() {
        val home = loginToHome("lina.haddad@example.com", "5001")
        val screen = home.openExhibitor(301)
        runUntil { home.findText("Glow LED") != null }
        // Exhibitor 301 has two products in its recycler_view.
        assertEquals(2, screen.requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter!!.itemCount)
        assertNotNull(home.findText("Pulse 1064"))
        assertNotNull(home.findText("B12"))
        val bag = screen.requireView().findViewById<CardWithButtonInfoView>(R.id.layoutAddToBag)
        // The bag card's left icon is tinted with the screen's primary colour and its right icon
        // with md_black_30.
        assertEquals(screen.mPrimaryColor, bag.findViewById<ImageView>(R.id.img_icon).imageTintList!!.defaultColor)
        assertEquals(home.getColor(R.color.md_black_30), bag.findViewById<ImageView>(R.id.img_right_icon).imageTintList!!.defaultColor)
        val description = screen.requireView().findViewById<CardWithButtonInfoView>(R.id.text_description)
        // Sets HTML text with a bare web address; one URLSpan is expected in its first 20
        // characters, so the address gets linked.
        description.setSubTitleFromHtml("See www.example.com")
        // setTime is expected to make textView3 shown.
        description.setTime("1 hr", screen.mPrimaryColor)
        assertEquals(1, (description.findViewById<TextView>(R.id.text2).text as Spanned).getSpans(0, 20, URLSpan::class.java).size)
        assertTrue(description.findViewById<View>(R.id.textView3).isShown)
    }

    @Test
    fun aB2BUserSeesTheBrandsAndTheOnlineMembers() {
        val home = loginToHome("lina.haddad@example.com", "5001")
        val screen = home.openExhibitor(301)
        // Members load after the screen opens, so the wait is on a member's name.
        runUntil { home.findText("Omar Saleh") != null }
        assertNotNull(home.findText("Glow"))
        assertNotNull(home.findText("Members of this Organisation (Online)"))
        // restored from its saved state (as after a rotation), the screen shows them again
        val restored = ExhibitorDetailActivity.newInstance(301)
        // saveFragmentInstanceState captures the shown fragment's state; a new instance started
        // from it must show the members again on its own.
        restored.setInitialSavedState(home.supportFragmentManager.saveFragmentInstanceState(screen))
        home.showFragment(restored)
        // Reads the restored fragment's own texts rather than home's, so text left by the first
        // instance cannot pass the check.
        runUntil { restored.view?.texts()?.any { it.text.toString() == "Omar Saleh" } == true }
    }

    @Test
    fun leavingAnExhibitorWhileItsTutorialShowsStoresItAsShown() {
        val home = loginToHome("lina.haddad@example.com", "5001")
        home.openExhibitor(301)
        // The tutorial must be showing before back is pressed.
        runUntil { home.tutorialShows() }
        home.onBackPressed()
        // Leaving while it shows must set fav_ex_tutorial_shown in preferences.
        runUntil { preferences.getBoolean("fav_ex_tutorial_shown", false) }
    }

    @Test
    fun aMarkedExhibitorIsListedUnderMyFavorites() {
        val home = loginToHome("lina.haddad@example.com", "5001")
        home.openExhibitor(301).requireView().findViewById<View>(R.id.imgFavoriteExhibitor).performClick()
        // Read straight after the click without waiting, so marking writes the Realm record at
        // once with status 1.
        assertEquals(1, RealmSingleton.selectRecordAsJavaModel(RMFavoriteExhibitor::class.java, "exhibitorId", 301)!!.status)
        home.replaceFragmentsFromSideMenu("MY_FAVORITES", "My Favorites")
        runUntil { home.findText("My Favorites") != null }
        // The marked exhibitor is in My Favorites.
        assertNotNull(home.findText("Lumina Devices"))
        // The unmarked exhibitor is not.
        assertNull(home.findText("DermaCare Labs"))
    }

    @Test
    fun unmarkingAnExhibitorAsksToRemoveItFromFavorites() {
        val home = loginToHome("lina.haddad@example.com", "5001")
        val star = home.openExhibitor(301).requireView().findViewById<View>(R.id.imgFavoriteExhibitor)
        star.performClick()
        // The first click marks and the second asks to unmark.
        star.performClick()
        // shownDialog returns the showing AlertDialog, and !! fails the test if none is up.
        val dialog = shownDialog<AlertDialog>()!!
        assertEquals("Do you want to remove this from your favorites?", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Confirming leaves the record in place with status 3 rather than deleting it.
        runUntil { RealmSingleton.selectRecordAsJavaModel(RMFavoriteExhibitor::class.java, "exhibitorId", 301)!!.status == 3 }
    }

    @Test
    fun aGuestIsAskedToLogInInsteadOfMarking() {
        val home = loginToHome()
        home.openExhibitor(301).requireView().findViewById<View>(R.id.imgFavoriteExhibitor).performClick()
        // The star opens a dialog instead of writing a favourite.
        runUntil { shownDialog<AlertDialog>() != null }
        // No favourite record for 301 exists afterwards.
        assertNull(RealmSingleton.selectRecordAsJavaModel(RMFavoriteExhibitor::class.java, "exhibitorId", 301))
    }

    @Test
    fun theBoothOpensTheFloorPlanWithThePin() {
        val home = loginToHome("lina.haddad@example.com", "5001")
        home.openExhibitor(301).requireView().findViewById<View>(R.id.layout_location).performClick()
        // The location row opens the FloorPlanFragment.
        runUntil { home.supportFragmentManager.fragments.any { it is FloorPlanFragment && it.view != null } }
        assertNotNull(home.findText("Hall 4"))
        // The floor plan shows the hall name and the pin image.
        assertTrue(home.findViewById<View>(R.id.img_pin).isShown)
    }
}
