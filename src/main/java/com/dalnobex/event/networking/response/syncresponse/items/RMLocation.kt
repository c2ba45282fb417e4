/*
 * Stores a hall or room as a Realm row keyed by sessionLocationId, with its floor plan id and x/y
 * position. Realm backlinks give the lectures and sessions held in it.
 */
package com.dalnobex.event.networking.response.syncresponse.items

import com.dalnobex.event.networking.response.syncresponse.lectures.RMLecture
import com.dalnobex.event.networking.response.syncresponse.sessions.RMSession
import io.realm.RealmObject
import io.realm.RealmResults
import io.realm.annotations.LinkingObjects
import io.realm.annotations.PrimaryKey
import java.util.Date

/** A hall or room, placed on a floor plan. */
open class RMLocation : RealmObject() {
    @PrimaryKey
    var sessionLocationId: Int = 0
    var editionId: Int = 0
    var name: String? = null
    var floorPlanId: Int = 0
    var xAxis: Double = 0.0
    var yAxis: Double = 0.0
    var status: Int = 0
    var isSynced: Boolean = false
    var updatedAt: Date? = null
    /**
     * Realm fills this from RMLecture.location; it stays null on an unmanaged copy.
     */
    @LinkingObjects("location")
    val lectures: RealmResults<RMLecture>? = null
    /**
     * Realm fills this from RMSession.sessionLocation.
     */
    @LinkingObjects("sessionLocation")
    val sessions: RealmResults<RMSession>? = null
}
