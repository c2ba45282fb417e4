/*
 * Covers product detail, favouriting, editing, adding, deleting and the terms screen shown before
 * adding. openProduct shows ProductDetailActivity as a fragment on home and waits for its view.
 * Screens the app starts as activities are built with the local launch, which drains the main
 * looper and picks the single started intent for the requested class. Saved changes are checked in
 * Realm through product and in the fake backend's products array through atBackend.
 * editFirstProduct is the shared path for the edit tests: exhibitor login, own product 501, the
 * edit button, rename and save.
 */
package com.dalnobex.event.ui.product

import android.app.Activity
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.dalnobex.event.R
import com.dalnobex.event.custom.CardInfoViewDetail
import com.dalnobex.event.helper.gallery.GalleryActivity
import com.dalnobex.event.dao.db.RealmSingleton
import com.dalnobex.event.networking.response.syncresponse.exhibitor.RMExhibitorProduct
import com.dalnobex.event.ui.StartChainTestBase
import com.dalnobex.event.ui.home.HomePageActivity
import com.dalnobex.event.ui.product.create.AddProductActivity
import com.dalnobex.event.ui.product.detail.ProductDetailActivity
import com.dalnobex.event.ui.product.terms.ProductTermsActivity
import com.dalnobex.event.ui.product.userlist.MyProductListActivity
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Product detail, favourite, edit, the terms gate and My Products. */
class ProductTest : StartChainTestBase() {

    private fun HomePageActivity.openProduct(id: Int, action: String = ""): ProductDetailActivity {
        val screen = ProductDetailActivity.newInstance(id, action)
        showFragment(screen)
        runUntil { screen.view != null }
        return screen
    }

    /** Starts the activity of [type] that the last step opened. */
    private fun <T : Activity> launch(type: Class<T>): T {
        // Idling the main looper first lets work posted by the last click run and start its
        // activities.
        shadowOf(Looper.getMainLooper()).idle()
        // Drains every pending started intent from the application shadow; generateSequence stops
        // at the first null.
        val started = generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }.toList()
        // single throws unless exactly one drained intent targets this class. setup() takes the
        // activity through create, start and resume.
        return Robolectric.buildActivity(type, started.single { it.component!!.className == type.name }).setup().get()
    }

    private fun editFirstProduct(name: String): AddProductActivity {
        val home = loginToHome("omar.saleh@example.com", "5002")
        // Opens product 501 with MY_PRODUCT_INTENT_ACTION, the mode these tests use to reach
        // fab_edit.
        val detail = home.openProduct(501, ProductDetailActivity.MY_PRODUCT_INTENT_ACTION)
        assertNotNull(home.findText("Pulse 1064"))
        detail.requireView().findViewById<View>(R.id.fab_edit).performClick()
        val edit = launch(AddProductActivity::class.java)
        assertEquals("Pulse 1064", edit.findViewById<EditText>(R.id.et_name).text.toString())
        edit.findViewById<EditText>(R.id.et_name).setText(name)
        // Returns without waiting, so each caller decides whether the save succeeded or was
        // refused.
        edit.findViewById<View>(R.id.btn_save).performClick()
        return edit
    }

    /**
     * The !! fails the test with a NullPointerException when Realm has no row for the id.
     */
    private fun product(id: Int) = RealmSingleton.selectRecordAsJavaModel(RMExhibitorProduct::class.java, "exhibitorProductId", id)!!

    /**
     * Returns every backend product with exactly this name. Callers use it both to wait for an
     * upload and to assert it arrived once.
     */
    private fun atBackend(name: String) = backend.db.getAsJsonObject("modules").getAsJsonArray("products").map { it.asJsonObject }.filter { it["name"].asString == name }

    @Test
    fun aProductsCategoryListsItsProducts() {
        val home = loginToHome()
        val detail = home.openProduct(501)
        val category = detail.requireView().findViewById<CardInfoViewDetail>(R.id.layout_category)
        // The left icon of the category card is tinted in the edition colour, and its right icon
        // in md_black_30.
        assertEquals(detail.mPrimaryColor, category.findViewById<ImageView>(R.id.img_icon).imageTintList!!.defaultColor)
        assertEquals(home.getColor(R.color.md_black_30), category.findViewById<ImageView>(R.id.img_right_icon).imageTintList!!.defaultColor)
        // setTime is called directly, to check that textView3 is shown once a time is set.
        category.setTime("1 hr", detail.mPrimaryColor)
        assertTrue(category.findViewById<View>(R.id.textView3).isShown)
        // Opening the category lists its products: two expected ones appear and a product outside
        // it does not.
        category.performClick()
        runUntil { home.findText("Glow LED") != null }
        assertNotNull(home.findText("Pulse 1064"))
        assertNull(home.findText("Calm Cream"))
    }

    @Test
    fun anEditedProductIsSaved() {
        val edit = editFirstProduct("Pulse 1064 Pro")
        // RESULT_OK and the new Realm name must hold right after saving, while the backend copy is
        // awaited. Its id stays 501, so an edit updates the existing product rather than adding
        // one.
        assertEquals(Activity.RESULT_OK, shadowOf(edit).resultCode)
        assertEquals("Pulse 1064 Pro", product(501).name)
        runUntil { atBackend("Pulse 1064 Pro").isNotEmpty() }
        assertEquals(501, atBackend("Pulse 1064 Pro").single()["exhibitorProductId"].asInt)
    }

    @Test
    fun aProductWithoutNameIsNotSaved() {
        // A single space must be refused like an empty name: an error on et_name, the screen still
        // open and the Realm name unchanged.
        val edit = editFirstProduct(" ")
        assertNotNull(edit.findViewById<EditText>(R.id.et_name).error)
        assertFalse(edit.isFinishing)
        assertEquals("Pulse 1064", product(501).name)
    }

    @Test
    fun tappingAProductsImageOpensItsGallery() {
        val home = loginToHome("lina.haddad@example.com", "5001")
        home.openProduct(501)
        runUntil { home.findViewById<View?>(R.id.img_product) != null }
        home.findViewById<View>(R.id.img_product).performClick()
        // The gallery receives the product id as the product_id extra; an absent extra would read
        // as the default 0.
        assertEquals(501, launch(GalleryActivity::class.java).intent.getIntExtra("product_id", 0))
    }

    @Test
    fun aMarkedProductIsListedUnderMyFavorites() {
        val home = loginToHome("lina.haddad@example.com", "5001")
        // As a visitor, the test marks product 503. The second tab of My Favorites must then list
        // it and not the unmarked product.
        val star = home.openProduct(503).requireView().findViewById<View>(R.id.btn_fav)
        assertTrue(star.isShown)
        star.performClick()
        home.replaceFragmentsFromSideMenu("MY_FAVORITES", "My Favorites")
        runUntil { home.findText("My Favorites") != null }
        home.findViewById<TabLayout>(R.id.tab_layout).getTabAt(1)!!.select()
        runUntil { home.findText("Calm Cream") != null }
        assertNull(home.findText("Glow LED"))
    }

    @Test
    fun anExhibitorMarksAndLeavesACardOnOtherExhibitorsProductsOnly() {
        val home = loginToHome("omar.saleh@example.com", "5002")
        val own = home.openProduct(501).requireView()
        // On its own product 501 the exhibitor sees neither the star nor the drop-card button; on
        // another exhibitor's product 503 both are used.
        assertFalse(own.findViewById<View>(R.id.btn_fav).isShown || own.findViewById<View>(R.id.layout_drop_buisness_card).isShown)
        val other = home.openProduct(503).requireView()
        assertTrue(other.findViewById<View>(R.id.btn_fav).isShown)
        other.findViewById<View>(R.id.layout_drop_buisness_card).performClick()
        // Dropping a card posts a lead whose sourceId is the product id 503. The leads lambda
        // re-reads the backend on each call, so the wait sees new rows.
        val leads = { backend.db.getAsJsonObject("modules").getAsJsonArray("leads").map { it.asJsonObject } }
        runUntil { leads().isNotEmpty() }
        assertEquals(503, leads().single().get("sourceId").asInt)
    }

    @Test
    fun anAddedProductGetsTheBackendsIdAndIsListedOnceOnHome() {
        val home = loginToHome("omar.saleh@example.com", "5002")
        home.showFragment(MyProductListActivity.newInstance("My Products"))
        runUntil { home.findText("Glow LED") != null }
        home.findViewById<View>(R.id.fab_add).performClick()
        // Accepting the terms moves on to AddProductActivity.
        launch(ProductTermsActivity::class.java).findViewById<View>(R.id.btn_accept).performClick()
        val add = launch(AddProductActivity::class.java)
        add.findViewById<EditText>(R.id.et_name).setText("Glow LED Mini")
        add.findViewById<View>(R.id.btn_save).performClick()
        // The new product sits locally under id -1, and the wait needs both the backend row and
        // that local row reaching status 3. The backend must have given it id 504.
        runUntil { atBackend("Glow LED Mini").isNotEmpty() && product(-1).status == 3 }
        assertEquals(504, atBackend("Glow LED Mini").single()["exhibitorProductId"].asInt)
        home.onBackPressed()
        runUntil { home.findText("Glow LED Mini") != null }
        // Back on home the product list must hold three items, the two seeded ones plus the new
        // one once, with no second copy.
        assertEquals(3, home.findViewById<RecyclerView>(R.id.home_recyclerview_products).adapter!!.itemCount)
    }

    @Test
    fun aDeletedProductLeavesHomesMyProducts() {
        val home = loginToHome("omar.saleh@example.com", "5002")
        home.openProduct(501, ProductDetailActivity.MY_PRODUCT_INTENT_ACTION)
        // The delete menu item asks for confirmation. Pressing the dialog's positive button
        // deletes the product, after which home lists the remaining product only.
        shadowOf(home).clickMenuItem(R.id.item_delete)
        shownDialog<AlertDialog>()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        runUntil { home.findText("Glow LED") != null }
        assertNull(home.findText("Pulse 1064"))
    }

    @Test
    fun theTermsShowUntilAccepted() {
        val home = loginToHome("omar.saleh@example.com", "5002")
        val myProducts = MyProductListActivity.newInstance("My Products")
        home.showFragment(myProducts)
        runUntil { home.findText("Glow LED") != null }
        val add = myProducts.requireView().findViewById<View>(R.id.fab_add)
        add.performClick()
        launch(ProductTermsActivity::class.java).findViewById<View>(R.id.btn_accept).performClick()
        // The checkbox was not ticked, so the next add shows the terms screen again.
        add.performClick()
        val terms = launch(ProductTermsActivity::class.java)
        terms.findViewById<CheckBox>(R.id.chk_dont_t_show_again).isChecked = true
        terms.findViewById<View>(R.id.btn_accept).performClick()
        // With chk_dont_t_show_again ticked, accepting starts AddProductActivity directly.
        assertEquals(AddProductActivity::class.java.name, shadowOf(terms).nextStartedActivity.component!!.className)
        add.performClick()
        // The third tap must start AddProductActivity. If the terms screen were started instead,
        // launch would throw because no matching intent exists.
        launch(AddProductActivity::class.java)
    }
}
