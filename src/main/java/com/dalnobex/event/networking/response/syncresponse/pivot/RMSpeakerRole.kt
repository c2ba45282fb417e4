package com.dalnobex.event.networking.response.syncresponse.pivot

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.util.Date

/** The role of a speaker in a session or lecture (chair, speaker, ...). */
open class RMSpeakerRole : RealmObject() {
    /**
     * RMLectureSpeaker.role and RMSessionSpeaker.role link here; this class keeps no inverse.
     */
    @PrimaryKey
    var id: Int = 0
    var editionId: Int = 0
    var name: String? = null
    var description: String? = null
    var status: Int = 0
    var isSynced: Boolean = false
    var updatedAt: Date? = null
}
