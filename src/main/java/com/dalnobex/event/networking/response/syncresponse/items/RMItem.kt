/*
 * Stores a course as a Realm row keyed by id, with its session ids as plain numbers and,
 * separately, a link list of session objects.
 */
package com.dalnobex.event.networking.response.syncresponse.items

import com.dalnobex.event.networking.response.syncresponse.sessions.RMSession
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.util.Date

/** A course (item) grouping sessions. */
open class RMItem : RealmObject() {
    @PrimaryKey
    var id: Int = 0
    var editionId: Int = 0
    var name: String? = null
    var description: String? = null
    var startDateTime: Date? = null
    var endDateTime: Date? = null
    var status: Int = 0
    var isSynced: Boolean = false
    var updatedAt: Date? = null
    var sessionIds: RealmList<Int> = RealmList()
    /**
     * This is stored apart from sessionIds; neither list is filled from the other here.
     */
    var sessions: RealmList<RMSession> = RealmList()
}
