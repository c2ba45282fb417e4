package com.dalnobex.event.networking.response.syncresponse.exhibitor.mybag

import com.dalnobex.event.networking.response.syncresponse.exhibitor.RMExhibitor
import io.realm.RealmObject
import io.realm.RealmResults
import io.realm.annotations.LinkingObjects
import io.realm.annotations.PrimaryKey
import java.util.Date

/** A brochure (a file) of an exhibitor; visitors see the approved ones and keep them in their bag. */
open class RMExhibitorBrochure : RealmObject() {
    @PrimaryKey
    var id: Int = 0
    var exhibitorId: Int = 0
    var editionId: Int = 0
    var name: String? = null
    var description: String? = null
    var files: String? = null
    var approved: Int = 0
    var status: Int = 0
    var isSynced: Boolean = false
    var updatedAt: Date? = null
    /**
     * A non-null myBag is not enough to count as kept: status 3 on it marks a removal.
     */
    var myBag: RMMyBag? = null
    /**
     * Inverse of RMExhibitor.exBrochureList.
     */
    @LinkingObjects("exBrochureList")
    val exhibitorList: RealmResults<RMExhibitor>? = null
}
