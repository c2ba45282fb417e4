package com.dalnobex.event.networking.response.syncresponse.speakers

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/** The speakers of one course (item): those of its sessions and of their lectures. */
open class RMItemBased : RealmObject() {
    @PrimaryKey
    var id: Int = 0
    var editionId: Int = 0
    /**
     * Ids may repeat: a speaker in two sessions of the item is listed once for each session.
     */
    var sessionSpeakerIds: RealmList<Int> = RealmList()
    var lectureSpeakerIds: RealmList<Int> = RealmList()
}
