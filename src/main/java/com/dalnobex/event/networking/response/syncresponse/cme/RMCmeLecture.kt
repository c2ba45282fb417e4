/*
 * Stores a user's CME code for a lecture as a Realm row with a string key, naming the lecture both
 * by lectureId and by object link.
 */
package com.dalnobex.event.networking.response.syncresponse.cme

import com.dalnobex.event.networking.response.syncresponse.interfaces.SyncRequired
import com.dalnobex.event.networking.response.syncresponse.lectures.RMLecture
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.util.Date

/** The CME code a user entered for a lecture. */
open class RMCmeLecture : RealmObject(), SyncRequired {
    @PrimaryKey
    var id: String = ""
    var lectureId: Int = 0
    var lecture: RMLecture? = null
    var userId: Int = 0
    var editionId: Int = 0
    var cmeCode: String? = null
    var status: Int = 0
    var createdAt: Date? = null
    var updatedAt: Date? = null
    @JvmField
    var isSynced: Boolean = false
    /**
     * It has no backing field, so Realm persists only isSynced; both names read and write that one
     * flag.
     */
    var synced: Boolean
        get() = isSynced
        set(value) { isSynced = value }
}
