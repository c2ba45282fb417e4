/*
 * Stores an advert as a Realm row keyed by id that can also be parcelled; @JvmField gives Parceler
 * plain fields to read.
 */
package com.dalnobex.event.networking.response.syncresponse.ads

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import org.parceler.Parcel
import java.util.Date

/** An advert of the home slider (type 1). */
@Parcel(analyze = [RMAds::class])
open class RMAds : RealmObject() {
    @PrimaryKey
    @JvmField var id: Int = 0
    @JvmField var editionId: Int = 0
    @JvmField var type: Int = 0
    @JvmField var image: String? = null
    @JvmField var url: String? = null
    @JvmField var updatedAt: Date? = null
}
