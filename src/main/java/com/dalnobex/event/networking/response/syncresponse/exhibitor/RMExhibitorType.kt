/*
 * Stores an exhibitor type as a Realm row keyed by id, with a plain order number and a backlink to
 * the exhibitors that use it.
 */
package com.dalnobex.event.networking.response.syncresponse.exhibitor

import io.realm.RealmObject
import io.realm.RealmResults
import io.realm.annotations.LinkingObjects
import io.realm.annotations.PrimaryKey
import java.util.Date

open class RMExhibitorType : RealmObject() {
    @PrimaryKey
    var id: Int = 0
    var editionId: Int = 0
    var name: String? = null
    var description: String? = null
    var image: String? = null
    var order: Int = 0
    var status: Int = 0
    var isSynced: Boolean = false
    var updatedAt: Date? = null
    /**
     * Realm computes this from RMExhibitor.linkOfExhibitorType.
     */
    @LinkingObjects("linkOfExhibitorType")
    val exhibitors: RealmResults<RMExhibitor>? = null
}
