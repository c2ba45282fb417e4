/*
 * Runs a product form backed by Realm. onCreate loads the edition's categories into the spinner
 * and, in edit mode, binds the stored product. Saving writes the form in one transaction, starts a
 * sync of the products and broadcasts a reload, then closes the screen. Theme colours for the
 * toolbar and the save button are applied in onApplyTheme rather than in onCreate.
 */
package com.dalnobex.event.ui.product.create

import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.dalnobex.event.R
import com.dalnobex.event.dao.db.RealmSingleton
import com.dalnobex.event.networking.response.authapp.RMAppEdition
import com.dalnobex.event.networking.response.syncresponse.exhibitor.RMExhibitor
import com.dalnobex.event.networking.response.syncresponse.exhibitor.RMExhibitorProduct
import com.dalnobex.event.networking.response.syncresponse.exhibitor.RMProductCategory
import com.dalnobex.event.service.SaveDataService
import com.dalnobex.event.ui.base.BaseActivity
import com.dalnobex.event.ui.home.HomePageActivity
import com.dalnobex.event.utils.forceDateToDubai
import com.dalnobex.event.utils.getTrimedText
import io.realm.Realm
import java.util.Date

/**
 * Adds a product to the user's exhibitor, or with the action [UPDATE_PRODUCT] edits the product
 * "product_id". The product is stored unsynced and sent with a sync of the products; a new one
 * waits for approval when the exhibitor's products need it.
 */
class AddProductActivity : BaseActivity() {
    private lateinit var editName: EditText
    private lateinit var editDescription: EditText
    private lateinit var spinnerCategory: Spinner
    /**
     * Sorted by name; the spinner's position is an index into this list.
     */
    private var categories: List<RMProductCategory> = emptyList()
    /**
     * Not null only in edit mode; it sets the toolbar title and decides whether saving updates or
     * creates.
     */
    private var product: RMExhibitorProduct? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_product)
        editName = findViewById(R.id.et_name)
        editDescription = findViewById(R.id.et_description)
        spinnerCategory = findViewById(R.id.spinner_category)
        findViewById<Button>(R.id.btn_save).setOnClickListener { onSaveClick() }
        categories = RealmSingleton.fetchAsMutableList(RMProductCategory::class.java, "editionId", editionID).sortedBy { it.name }
        spinnerCategory.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, categories.map { it.name })
        if (intent.action == UPDATE_PRODUCT) {
            product = RealmSingleton.selectRecordAsJavaModel(RMExhibitorProduct::class.java, "exhibitorProductId", intent.getIntExtra("product_id", 0))
            product?.let { bind(it) } ?: run {
                showToastMessage(R.string.product_detail_not_found)
                // An update intent whose id matches no stored product closes the screen instead of
                // falling back to adding a product.
                return finish()
            }
        }
        getAppEditionDetail()
    }

    override fun onApplyTheme(appEdition: RMAppEdition) {
        super.onApplyTheme(appEdition)
        createThemedToolbar(findViewById(R.id.toolbar), findViewById(R.id.toolbar_title),
            getString(if (product == null) R.string.add_product else R.string.edit_product), true, mPrimaryColor)
        findViewById<Button>(R.id.btn_save).setBackgroundColor(mPrimaryColor)
    }

    private fun bind(product: RMExhibitorProduct) {
        editName.setText(product.name)
        editDescription.setText(product.description)
        // A category missing from the list (index -1) falls back to the first entry.
        spinnerCategory.setSelection(categories.indexOfFirst { it.productCategoryId == product.productCategoryId }.coerceAtLeast(0))
    }

    private fun onSaveClick() {
        // With no categories the spinner has no selection (-1), getOrNull gives null and the
        // product is saved with category id 0.
        val detail = AddProductDetail(getTrimedText(editName), getTrimedText(editDescription),
            categories.getOrNull(spinnerCategory.selectedItemPosition)?.productCategoryId ?: 0)
        if (detail.name.isEmpty()) {
            editName.error = getString(R.string.enter_product_name)
            return
        }
        RealmSingleton.realm.executeTransaction { realm ->
            val stored = product ?: newProduct(realm)
            detail.applyTo(stored)
            // The category links are rebuilt on every save: cleared, then given the one managed
            // category that matches the chosen id, or left empty when none matches.
            stored.exProductsCategoriesList.clear()
            categories.firstOrNull { it.productCategoryId == detail.productCategoryId }?.let { category ->
                realm.where(RMProductCategory::class.java).equalTo("productCategoryId", category.productCategoryId).findFirst()
                    ?.let { stored.exProductsCategoriesList.add(it) }
            }
            stored.isSynced = false
            stored.updatedAt = Date().forceDateToDubai()
        }
        // Offline, only a notice is shown; the product is already stored and the sync is still
        // requested.
        if (!isNetworkConnected) showToastMessage(R.string.no_internet)
        SaveDataService.sync(this, appToken, editionID, -1, isLoggedIn, listOf("products"), false, null)
        // Sent with the action string MyProductListActivity and reload set to true.
        LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("MyProductListActivity").putExtra("reload", true))
        setResult(RESULT_OK, Intent(this, HomePageActivity::class.java))
        finish()
    }

    /** A product made here, in its exhibitor's list: a temporary id below the stored ones until the backend's sync. */
    private fun newProduct(realm: Realm): RMExhibitorProduct {
        val exhibitorId = appPreferenceManager.exhibitorId
        // The smallest id in the whole product table, or 0 when the table is empty.
        val lowestId = realm.where(RMExhibitorProduct::class.java).min("exhibitorProductId")?.toInt() ?: 0
        val exhibitor = realm.where(RMExhibitor::class.java).equalTo("exhibitorId", exhibitorId).findFirst()
        // copyToRealmOrUpdate returns the managed copy, and that copy is what is added to the
        // exhibitor's product list.
        return realm.copyToRealmOrUpdate(RMExhibitorProduct().apply {
            // Temporary ids count down from -1: with stored ids 5 and 12 the new id is -1, and
            // after a temporary id of -3 it is -4.
            exhibitorProductId = minOf(lowestId, 0) - 1
            this.exhibitorId = exhibitorId
            editionId = editionID
            createdByRegistrationId = registrationNumber
            owned = 1
            status = 1
            // Products of an exhibitor that needs approval start unapproved (0); a missing
            // exhibitor counts as not needing approval.
            approved = if (exhibitor?.productNeedApproval == 1) 0 else 1
        }).also { exhibitor?.exProductList?.add(it) }
    }

    companion object {
        const val UPDATE_PRODUCT = "com.dalnobex.derma032019.UPDATE_PRODUCT"
    }
}
