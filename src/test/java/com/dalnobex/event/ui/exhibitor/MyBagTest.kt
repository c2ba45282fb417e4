/*
 * Checks bagging an exhibitor's brochures and finding them again in My Bag. openExhibitor shows an
 * exhibitor detail fragment and waits for a named brochure. openMyBag taps the side menu and waits
 * until main_container holds a FragmentBrochureList with a view. Each test bags on the exhibitor
 * page first and opens the bag afterwards.
 */
package com.dalnobex.event.ui.exhibitor

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dalnobex.event.R
import com.dalnobex.event.ui.StartChainTestBase
import com.dalnobex.event.ui.brochure.list.FragmentBrochureList
import com.dalnobex.event.ui.exhibitor.detail.ExhibitorDetailActivity
import com.dalnobex.event.ui.home.HomePageActivity
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** An exhibitor's brochures and My Bag. */
class MyBagTest : StartChainTestBase() {

    /**
     * Waits for the brochure's title rather than the exhibitor's name, so each call names a
     * brochure of that exhibitor.
     */
    private fun HomePageActivity.openExhibitor(id: Int, brochure: String): View {
        val exhibitor = ExhibitorDetailActivity.newInstance(id)
        showFragment(exhibitor)
        runUntil { exhibitor.view?.let { findText(brochure) } != null }
        return exhibitor.requireView()
    }

    /** Opens My Bag from the side menu, as a user does. */
    private fun HomePageActivity.openMyBag() {
        tapSideMenu("My Bag")
        // as? gives null while another fragment is in main_container, so the wait continues until
        // the brochure list has a view.
        runUntil { (supportFragmentManager.findFragmentById(R.id.main_container) as? FragmentBrochureList)?.view != null }
    }

    @Test
    fun theOnlyBrochureOfAnExhibitorIsBaggedFromItsPage() {
        val home = loginToHome("lina.haddad@example.com", "5001")
        // Exhibitor 301 has one brochure and shows imgBrochures on its page; clicking it bags that
        // brochure.
        val icon = home.openExhibitor(301, "Laser catalogue").findViewById<View>(R.id.imgBrochures)
        assertTrue(icon.isShown)
        icon.performClick()
        home.openMyBag()
        assertNotNull(home.findText("Laser catalogue"))
    }

    @Test
    fun aBrochureIsBaggedFromItsRowOnTheExhibitorsPage() {
        val home = loginToHome("lina.haddad@example.com", "5001")
        val rows = home.openExhibitor(302, "Product sheet").findViewById<RecyclerView>(R.id.recycler_view_brochures)
        // Exhibitor 302 lists its brochures in rows, and row 0 has its own bag button.
        val bag = rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.img_bag)
        assertTrue(bag.isShown)
        bag.performClick()
        home.openMyBag()
        assertNotNull(home.findText("Product sheet"))
        // Only the brochure bagged in this test is listed.
        assertNull(home.findText("Laser catalogue"))
        // A visitor takes it out of My Bag with the row's bag button.
        val bagged = home.findViewById<RecyclerView>(R.id.recycler_view).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.img_bag)
        assertTrue(bagged.isShown)
        bagged.performClick()
        // The row leaves the list once taken out.
        runUntil { home.findText("Product sheet") == null }
    }
}
