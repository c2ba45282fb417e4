package com.dalnobex.event.ui.exhibitor

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import com.dalnobex.event.R
import com.dalnobex.event.dao.db.RealmSingleton
import com.dalnobex.event.networking.response.syncresponse.exhibitor.RMLead
import com.dalnobex.event.ui.StartChainTestBase
import com.dalnobex.event.ui.exhibitor.detail.ExhibitorDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Dropping a business card on an exhibitor (J-EXH-3). */
class LeadTest : StartChainTestBase() {

    private fun dropCard(online: Boolean = true) {
        val home = loginToHome("lina.haddad@example.com", "5001")
        if (!online) {
            val manager = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            shadowOf(manager).setActiveNetworkInfo(null)
        }
        val screen = ExhibitorDetailActivity.newInstance(302)
        home.showFragment(screen)
        runUntil { home.findText("DermaCare Labs") != null }
        screen.requireView().findViewById<View>(R.id.layout_drop_buisness_card).performClick()
    }

    private fun leadsAtBackend() = backend.db.getAsJsonObject("modules").getAsJsonArray("leads").map { it.asJsonObject }

    @Test
    fun aDroppedCardReachesTheBackend() {
        dropCard()
        runUntil { leadsAtBackend().isNotEmpty() }
        val lead = leadsAtBackend().single()
        assertEquals(302, lead.get("sourceId").asInt)
        assertEquals("organization", lead.get("source").asString)
        assertEquals("City Skin Clinic", lead.get("company").asString)
    }

    @Test
    fun offlineNoCardIsDropped() {
        dropCard(online = false)
        runUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast())
        assertEquals(0, RealmSingleton.getTableCountAsInt(RMLead::class.java))
    }
}
