/*
 * Shows the partner list fragment on home, filters it through the search box and opens a partner's
 * detail. The adapter count is read right after each setText, so the filter must apply
 * synchronously. The test then clicks the first row and waits for a PartnerDetailActivity fragment
 * with a view before it checks the detail content.
 */
package com.dalnobex.event.ui.partners

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.dalnobex.event.R
import com.dalnobex.event.ui.StartChainTestBase
import com.dalnobex.event.ui.partners.detail.PartnerDetailActivity
import com.dalnobex.event.ui.partners.list.PartnerListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Test

/** The partner list, its search and a partner's detail. */
class PartnerTest : StartChainTestBase() {

    @Test
    fun aSearchNarrowsThePartnersAndATapOpensOne() {
        val home = loginToHome("lina.haddad@example.com", "5001")
        val list = PartnerListActivity.newInstance("Partners")
        home.showFragment(list)
        runUntil { home.findText("Society of Dermatology") != null }
        val rows = list.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        assertEquals(2, rows.adapter!!.itemCount)
        // A padded, upper-case query is expected to match one of the two partners, and an empty
        // query brings both back.
        list.requireView().findViewById<EditText>(R.id.et_search).setText(" CARE ")
        assertEquals(1, rows.adapter!!.itemCount)
        list.requireView().findViewById<EditText>(R.id.et_search).setText("")
        assertEquals(2, rows.adapter!!.itemCount)

        // Waits until position 0 has a view holder, so the click lands on a bound row.
        runUntil { rows.findViewHolderForAdapterPosition(0) != null }
        rows.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        runUntil { home.supportFragmentManager.fragments.any { it is PartnerDetailActivity && it.view != null } }
        runUntil { home.findText("https://dermacare.example.com") != null }
        assertNotNull(home.findText("Partner details"))
        // The detail shows the partner's website and its title, while members_layout stays hidden
        // for this partner.
        assertFalse(home.findViewById<View>(R.id.members_layout).isShown)
    }
}
