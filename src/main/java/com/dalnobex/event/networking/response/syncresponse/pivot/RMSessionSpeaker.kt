/*
 * Stores one speaker's role in one session as a Realm row keyed by id, with the numeric ids beside
 * links to the session, speaker and role.
 */
package com.dalnobex.event.networking.response.syncresponse.pivot

import com.dalnobex.event.networking.response.syncresponse.sessions.RMSession
import com.dalnobex.event.networking.response.syncresponse.speakers.RMSpeaker
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.util.Date

/** A speaker of a session, with the role. */
open class RMSessionSpeaker : RealmObject() {
    @PrimaryKey
    var id: Int = 0
    var sessionId: Int = 0
    var speakerId: Int = 0
    var speakerRoleId: Int = 0
    var editionId: Int = 0
    var status: Int = 0
    var isSynced: Boolean = false
    var updatedAt: Date? = null
    /**
     * Setting this link puts the row into RMSession.sessionSpeaker.
     */
    var session: RMSession? = null
    var speaker: RMSpeaker? = null
    var role: RMSpeakerRole? = null
}
