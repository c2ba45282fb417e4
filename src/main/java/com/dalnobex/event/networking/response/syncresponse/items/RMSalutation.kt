/*
 * Stores a salutation of the edition as a Realm row keyed by salutationId, from which Realm can
 * list the speakers that link to it.
 */
package com.dalnobex.event.networking.response.syncresponse.items

import com.dalnobex.event.networking.response.syncresponse.speakers.RMSpeaker
import io.realm.RealmObject
import io.realm.RealmResults
import io.realm.annotations.LinkingObjects
import io.realm.annotations.PrimaryKey
import java.util.Date

open class RMSalutation : RealmObject() {
    @PrimaryKey
    var salutationId: Int = 0
    var editionId: Int = 0
    var salutation: String? = null
    var status: Int = 0
    var isSynced: Boolean = false
    var updatedAt: Date? = null
    /**
     * Realm fills this from RMSpeaker.spSalutation.
     */
    @LinkingObjects("spSalutation")
    val salutaionToSpeakers: RealmResults<RMSpeaker>? = null
}
