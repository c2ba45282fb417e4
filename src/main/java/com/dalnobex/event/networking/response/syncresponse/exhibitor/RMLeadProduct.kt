/*
 * Stores one lead-product pairing as a Realm row keyed by id, with numeric ids beside links to the
 * lead and the product.
 */
package com.dalnobex.event.networking.response.syncresponse.exhibitor

import io.realm.RealmObject
import io.realm.RealmResults
import io.realm.annotations.LinkingObjects
import io.realm.annotations.PrimaryKey
import java.util.Date

/** Links a lead to one product. */
open class RMLeadProduct : RealmObject() {
    @PrimaryKey
    var id: Int = 0
    var exhibitorLeadId: Int = 0
    var exhibitorProductId: Int = 0
    var editionId: Int = 0
    var status: Int = 0
    var isSynced: Boolean = false
    var updatedAt: Date? = null
    var lead: RMLead? = null
    var exhibitorProduct: RMExhibitorProduct? = null
    /**
     * Realm computes this from RMLead.products, apart from the stored lead link above.
     */
    @LinkingObjects("products")
    val ofLead: RealmResults<RMLead>? = null
}
