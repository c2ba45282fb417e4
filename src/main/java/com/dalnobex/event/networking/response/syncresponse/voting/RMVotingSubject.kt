package com.dalnobex.event.networking.response.syncresponse.voting

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/** A poll or quiz; isBatch 1: asked in rounds (batches), answers counted per round. */
open class RMVotingSubject : RealmObject() {
    @PrimaryKey
    var id: Int = 0
    var editionId: Int = 0
    var name: String? = null
    var isBatch: Int = 0
    var batchesCount: Int = 1
    /** "In progress" (answers taken) or "Closed" (results shown), as VotingActivity compares it. */
    var status: String? = null
    /**
     * Questions and their options come nested in the votingSubjects rows. MODULES has no separate
     * module for them.
     */
    var votingQuestions: RealmList<RMVotingQuestion> = RealmList()
}
