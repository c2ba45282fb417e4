/*
 * Stores a lecture track as a Realm row keyed by id, from which Realm can list the lectures that
 * link to it.
 */
package com.dalnobex.event.networking.response.syncresponse.lectures

import io.realm.RealmObject
import io.realm.RealmResults
import io.realm.annotations.LinkingObjects
import io.realm.annotations.PrimaryKey
import java.util.Date

/** The track (topic) of lectures. */
open class RMTrack : RealmObject() {
    @PrimaryKey
    var id: Int = 0
    var editionId: Int = 0
    var trackName: String? = null
    var status: Int = 0
    var isSynced: Boolean = false
    var updatedAt: Date? = null
    /**
     * Realm computes this from RMLecture.track.
     */
    @LinkingObjects("track")
    val lectures: RealmResults<RMLecture>? = null
}
