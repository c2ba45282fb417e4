/*
 * Stores the user's favourite mark on one speaker as a Realm row.
 */
package com.dalnobex.event.networking.response.syncresponse.speakers

import com.dalnobex.event.networking.response.syncresponse.interfaces.SyncRequired
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.util.Date

/** The user's favourite mark on a speaker: status 1 set, 3 removed. */
open class RMFavoriteSpeaker : RealmObject(), SyncRequired {
    /**
     * The key is the speaker id alone, so there is one mark per speaker whatever userId says.
     */
    @PrimaryKey
    var speakerId: Int = 0
    var editionId: Int = 0
    var userId: Int = 0
    var status: Int = 0
    var isSynced: Boolean = false
    var updatedAt: Date? = null
}
