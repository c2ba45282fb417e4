/*
 * Stores the user's bag entry for one brochure as a Realm row, which the brochure reaches through
 * its myBag link.
 */
package com.dalnobex.event.networking.response.syncresponse.exhibitor.mybag

import com.dalnobex.event.networking.response.syncresponse.interfaces.SyncRequired
import io.realm.RealmObject
import io.realm.RealmResults
import io.realm.annotations.LinkingObjects
import io.realm.annotations.PrimaryKey
import java.util.Date

/** A brochure in the user's bag (id = the brochure's id): status 1 kept, 3 removed. */
open class RMMyBag : RealmObject(), SyncRequired {
    /**
     * There is one row per brochure, whatever userId holds.
     */
    @PrimaryKey
    var id: Int = 0
    var editionId: Int = 0
    var userId: Int = 0
    var status: Int = 0
    var isSynced: Boolean = false
    var updatedAt: Date? = null
    /**
     * This is the backlink from RMExhibitorBrochure.myBag.
     */
    @LinkingObjects("myBag")
    val rmExhibitorBrochure: RealmResults<RMExhibitorBrochure>? = null
}
