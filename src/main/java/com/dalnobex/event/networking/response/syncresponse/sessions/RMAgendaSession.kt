/*
 * Stores the user's agenda entry for a whole session as a Realm row, one per session id.
 */
package com.dalnobex.event.networking.response.syncresponse.sessions

import com.dalnobex.event.networking.response.syncresponse.interfaces.SyncRequired
import io.realm.RealmObject
import io.realm.RealmResults
import io.realm.annotations.LinkingObjects
import io.realm.annotations.PrimaryKey
import java.util.Date

/** A whole session on the user's agenda: status 1 added, 3 removed; canBeRemoved 0 keeps it there. */
open class RMAgendaSession : RealmObject(), SyncRequired {
    @PrimaryKey
    var sessionId: Int = 0
    var editionId: Int = 0
    var userId: Int = 0
    var status: Int = 0
    /**
     * It defaults to 1, so a new row is removable unless 0 is set.
     */
    var canBeRemoved: Int = 1
    var updatedAt: Date? = null
    @JvmField
    var isSynced: Boolean = false
    @LinkingObjects("agendaSession")
    val agendaSessions: RealmResults<RMSession>? = null

    /**
     * It has no backing field, so Realm persists only isSynced; both names share that flag.
     */
    var synced: Boolean
        get() = isSynced
        set(value) { isSynced = value }
}
