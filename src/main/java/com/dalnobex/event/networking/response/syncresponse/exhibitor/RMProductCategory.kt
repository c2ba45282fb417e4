/*
 * Stores a product category as a Realm row keyed by productCategoryId; productCount is a stored
 * number and is not derived from the backlink.
 */
package com.dalnobex.event.networking.response.syncresponse.exhibitor

import io.realm.RealmObject
import io.realm.RealmResults
import io.realm.annotations.LinkingObjects
import io.realm.annotations.PrimaryKey
import java.util.Date

open class RMProductCategory : RealmObject() {
    @PrimaryKey
    var productCategoryId: Int = 0
    var editionId: Int = 0
    var name: String? = null
    var description: String? = null
    var productCount: Int = 0
    var status: Int = 0
    var isSynced: Boolean = false
    var updatedAt: Date? = null
    /**
     * This is lateinit, so on an unmanaged copy nothing assigns it and reading it throws.
     */
    @LinkingObjects("exProductsCategoriesList")
    lateinit var listofProducts: RealmResults<RMExhibitorProduct>
}
