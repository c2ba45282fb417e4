/*
 * Covers business-card leads. dropCard signs in as registration 5001, optionally clears the active
 * network, shows exhibitor 302's detail and clicks its drop-card row. Leads reach the backend's
 * modules.leads array, which leadsAtBackend reads back in order. Offline, the local RMLead table
 * stays empty. The last test seeds leads on the backend before the exhibitor member signs in, then
 * reads the rows of the Leads tile.
 */
package com.dalnobex.event.ui.exhibitor

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dalnobex.event.R
import com.dalnobex.event.dao.db.RealmSingleton
import com.dalnobex.event.networking.response.syncresponse.exhibitor.RMExhibitorProduct
import com.dalnobex.event.networking.response.syncresponse.exhibitor.RMLead
import com.dalnobex.event.ui.StartChainTestBase
import com.dalnobex.event.ui.exhibitor.detail.ExhibitorDetailActivity
import com.dalnobex.event.ui.home.HomePageActivity
import com.dalnobex.event.ui.product.detail.ProductDetailActivity
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Dropping a business card on an exhibitor. */
class LeadTest : StartChainTestBase() {

    private fun dropCard(online: Boolean = true): HomePageActivity {
        val home = loginToHome("lina.haddad@example.com", "5001")
        if (!online) {
            val manager = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // A null active network makes the connectivity manager report no connection; it is set
            // before the card is dropped so the drop sees it.
            shadowOf(manager).setActiveNetworkInfo(null)
        }
        val screen = ExhibitorDetailActivity.newInstance(302)
        home.showFragment(screen)
        // Waits for exhibitor 302's name before clicking.
        runUntil { home.findText("DermaCare Labs") != null }
        screen.requireView().findViewById<View>(R.id.layout_drop_buisness_card).performClick()
        return home
    }

    /**
     * Turns each entry of the backend's leads array into its JSON object, keeping the array order.
     */
    private fun leadsAtBackend() = backend.db.getAsJsonObject("modules").getAsJsonArray("leads").map { it.asJsonObject }

    @Test
    fun eachDroppedCardReachesTheBackendAsItsOwnLead() {
        val home = dropCard()
        runUntil { leadsAtBackend().isNotEmpty() }
        // Opens product 503 with an empty second argument; its own drop-card row adds a second
        // lead.
        val product = ProductDetailActivity.newInstance(503, "")
        home.showFragment(product)
        runUntil { product.view != null }
        product.requireView().findViewById<View>(R.id.layout_drop_buisness_card).performClick()
        runUntil { leadsAtBackend().size == 2 }
        // Leads keep drop order, with source and sourceId naming the exhibitor first and then the
        // product.
        assertEquals(listOf("organization 302", "product 503"), leadsAtBackend().map { "${it.get("source").asString} ${it.get("sourceId").asInt}" })
        assertEquals(listOf("Lina Haddad", "Lina Haddad"), leadsAtBackend().map { it.get("name").asString })
        // The first lead carries the visitor's company.
        assertEquals("City Skin Clinic", leadsAtBackend().first().get("company").asString)
        // The lead links the stored product, which keeps its name and images.
        val stored = RealmSingleton.selectRecordAsJavaModel(RMExhibitorProduct::class.java, "exhibitorProductId", 503)!!
        // Name and image count are compared as one pair.
        assertEquals("Calm Cream" to 1, stored.name to stored.productImages.size)
    }

    @Test
    fun offlineNoCardIsDropped() {
        dropCard(online = false)
        // The toast is read only once one exists.
        runUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast())
        // No lead is stored locally either.
        assertEquals(0, RealmSingleton.getTableCountAsInt(RMLead::class.java))
    }

    @Test
    fun theExhibitorsLeadsTileListsTheCardsDroppedOnItAndItsProducts() {
        val leads = backend.db.getAsJsonObject("modules").getAsJsonArray("leads")
        // Three synced leads: two on exhibitor 301 or its product 502, and one on exhibitor 302,
        // all added before the member of 301 signs in.
        listOf("""{"exhibitorLeadId":1,"editionId":102,"name":"Lina Haddad","company":"City Skin Clinic","status":1,"isSynced":true,
                "source":"organization","sourceId":301,"ownerId":5001,"updatedAt":"2026-03-09T10:00:00Z"}""",
            """{"exhibitorLeadId":2,"editionId":102,"name":"Sara Nolan","company":"Green Pharmacy","status":1,"isSynced":true,
                "source":"product","sourceId":502,"ownerId":5003,"updatedAt":"2026-03-10T10:00:00Z"}""",
            """{"exhibitorLeadId":3,"editionId":102,"name":"Lina Haddad","company":"City Skin Clinic","status":1,"isSynced":true,
                "source":"organization","sourceId":302,"ownerId":5001,"updatedAt":"2026-03-10T11:00:00Z"}""")
            .forEach { leads.add(JsonParser.parseString(it)) }
        val home = loginToHome("omar.saleh@example.com", "5002")
        runUntil { home.findText("Leads") != null }
        // Opens the Leads tile by its label.
        home.findText("Leads")!!.tap()
        // Two rows: the lead on exhibitor 302 is not listed for exhibitor 301.
        runUntil { home.findViewById<RecyclerView>(R.id.recycler_view)?.childCount == 2 }
        val list = home.findViewById<RecyclerView>(R.id.recycler_view)
        // Each row's texts are joined with " | ", giving the name, then company, product name when
        // the source is a product, and date.
        val rows = (0 until list.childCount).map { i -> list.getChildAt(i).texts().joinToString(" | ") { it.text } }
        // The later product lead is listed before the earlier organisation lead, so rows are
        // ordered newest first.
        assertEquals(listOf("Sara Nolan | Green Pharmacy · Glow LED · 10 Mar 2026", "Lina Haddad | City Skin Clinic · 09 Mar 2026"), rows)
    }
}
