/*
 * Stores one image or video of a product as a Realm row that can also be parcelled, with @JvmField
 * turning each property into the plain field Parceler reads.
 */
package com.dalnobex.event.networking.response.syncresponse.exhibitor

import io.realm.RealmObject
import io.realm.RealmResults
import io.realm.annotations.LinkingObjects
import io.realm.annotations.PrimaryKey
import org.parceler.Parcel
import org.parceler.Transient
import java.util.Date

/** An image (type 0) or video (Vimeo or YouTube link in path) of a product. */
@Parcel(analyze = [RMProductImage::class])
open class RMProductImage : RealmObject() {
    @PrimaryKey
    @JvmField var productImageId: Int = 0
    @JvmField var productId: Int = 0
    @JvmField var editionId: Int = 0
    @JvmField var type: Int = 0
    @JvmField var path: String? = null
    @JvmField var status: Int = 0
    @JvmField var isSynced: Boolean = false
    @JvmField var updatedAt: Date? = null
    /**
     * Parceler skips this backlink, so a parcelled copy carries no product list.
     */
    @Transient
    @LinkingObjects("productImages")
    @JvmField val listofProducts: RealmResults<RMExhibitorProduct>? = null
}
