package com.dalnobex.event.networking.response.syncresponse.voting

import io.realm.RealmObject

/** The answers an option got in one round of a poll. */
open class RMPerBatchCount : RealmObject() {
    /**
     * Same numbering as RMVotingAnswer.batchNumber, whose default is 1.
     */
    var batchNumber: Int = 0
    var answersCount: Int = 0
}
