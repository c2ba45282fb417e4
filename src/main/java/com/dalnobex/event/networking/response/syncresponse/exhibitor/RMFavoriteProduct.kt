/*
 * Stores the user's favourite mark on one product as a Realm row that products reach through a
 * link.
 */
package com.dalnobex.event.networking.response.syncresponse.exhibitor

import com.dalnobex.event.networking.response.syncresponse.interfaces.SyncRequired
import io.realm.RealmObject
import io.realm.RealmResults
import io.realm.annotations.LinkingObjects
import io.realm.annotations.PrimaryKey
import java.util.Date

/** The user's favourite mark on a product: status 1 or 2 set, 3 removed. */
open class RMFavoriteProduct : RealmObject(), SyncRequired {
    /**
     * The key is the product id alone, so there is one mark per product whatever userId says.
     */
    @PrimaryKey
    var exhibitorProductId: Int = 0
    var editionId: Int = 0
    var userId: Int = 0
    var status: Int = 0
    var isSynced: Boolean = false
    var updatedAt: Date? = null
    /**
     * This is the backlink from RMExhibitorProduct.favoriteProduct.
     */
    @LinkingObjects("favoriteProduct")
    val productsLink: RealmResults<RMExhibitorProduct>? = null
}
