/*
 * Stores one exhibitor product as a Realm row keyed by exhibitorProductId, with link lists of its
 * categories and images and links to its favourite mark and type. Realm backlinks give the
 * exhibitors and leads that point at it.
 */
package com.dalnobex.event.networking.response.syncresponse.exhibitor

import com.dalnobex.event.networking.response.syncresponse.interfaces.SyncRequired
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.RealmResults
import io.realm.annotations.LinkingObjects
import io.realm.annotations.PrimaryKey
import java.util.Date

/** A product of an exhibitor; owned 1 marks the products of the user's own exhibitor. */
open class RMExhibitorProduct : RealmObject(), SyncRequired {
    @PrimaryKey
    var exhibitorProductId: Int = 0
    var exhibitorId: Int = 0
    var editionId: Int = 0
    var name: String? = null
    var description: String? = null
    var status: Int = 0
    var owned: Int = 0
    var published: Int = 0
    var approved: Int = 0
    var createdByRegistrationId: Int = 0
    var productCategoryId: Int = 0
    var productTypeId: Int = 0
    var isSynced: Boolean = false
    var updatedAt: Date? = null
    var exProductsCategoriesList: RealmList<RMProductCategory> = RealmList()
    var productImages: RealmList<RMProductImage> = RealmList()
    var favoriteProduct: RMFavoriteProduct? = null
    var linkOfProductType: RMProductType? = null
    /**
     * Realm derives this from RMExhibitor.exProductList; it stays null on an unmanaged copy.
     */
    @LinkingObjects("exProductList")
    val exhibitorList: RealmResults<RMExhibitor>? = null
    /**
     * The leads whose exhibitorProducts list contains this product.
     */
    @LinkingObjects("exhibitorProducts")
    val productLeads: RealmResults<RMLead>? = null
}
