package com.dalnobex.event.ui.exhibitor

import android.view.View
import com.dalnobex.event.R
import com.dalnobex.event.ui.StartChainTestBase
import com.dalnobex.event.ui.brochure.list.FragmentBrochureList
import com.dalnobex.event.ui.exhibitor.detail.ExhibitorDetailActivity
import org.junit.Assert.assertNotNull
import org.junit.Test

/** An exhibitor's brochures and My Bag (J-EXH-6). */
class MyBagTest : StartChainTestBase() {

    @Test
    fun theOnlyBrochureOfAnExhibitorIsBaggedFromItsPage() {
        val home = loginToHome("lina.haddad@example.com", "5001")
        val exhibitor = ExhibitorDetailActivity.newInstance(301)
        home.showFragment(exhibitor)
        runUntil { exhibitor.view?.let { home.findText("Laser catalogue") } != null }
        exhibitor.requireView().findViewById<View>(R.id.imgBrochures).performClick()
        home.showFragment(FragmentBrochureList.newInstance("My Bag", 0))
        runUntil { home.findText("My Bag") != null }
        assertNotNull(home.findText("Laser catalogue"))
    }
}
