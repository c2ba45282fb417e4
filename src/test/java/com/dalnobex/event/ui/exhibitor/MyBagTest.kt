package com.dalnobex.event.ui.exhibitor

import androidx.recyclerview.widget.RecyclerView
import com.dalnobex.event.R
import com.dalnobex.event.ui.StartChainTestBase
import com.dalnobex.event.ui.brochure.list.FragmentBrochureList
import org.junit.Assert.assertNotNull
import org.junit.Test

/** An exhibitor's brochures and My Bag (J-EXH-6). */
class MyBagTest : StartChainTestBase() {

    @Test
    fun aBaggedBrochureIsInMyBag() {
        val home = loginToHome("lina.haddad@example.com", "5001")
        val brochures = FragmentBrochureList.newInstance("Brochures", 301)
        home.showFragment(brochures)
        runUntil { home.findText("Laser catalogue") != null }
        brochures.requireView().findViewById<RecyclerView>(R.id.recycler_view).findViewHolderForAdapterPosition(0)!!
            .itemView.findViewById<android.view.View>(R.id.img_bag).performClick()
        home.showFragment(FragmentBrochureList.newInstance("My Bag", 0))
        runUntil { home.findText("My Bag") != null }
        assertNotNull(home.findText("Laser catalogue"))
    }
}
