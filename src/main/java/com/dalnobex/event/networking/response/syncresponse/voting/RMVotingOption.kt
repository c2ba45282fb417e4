package com.dalnobex.event.networking.response.syncresponse.voting

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * An option of a question, with its answer counts: answerCount overall, perBatchCounts a JSON
 * array of RMPerBatchCount for the rounds. answerId is the user's answer choosing it.
 */
open class RMVotingOption : RealmObject() {
    @PrimaryKey
    var id: Int = 0
    var editionId: Int = 0
    var questionId: Int = 0
    var name: String? = null
    var optionOrder: Int = 0
    var answerCount: Int = 0
    var perBatchCounts: String? = null
    var totalPercentage: Float = 0f
    /**
     * Null when the user has not chosen this option.
     */
    var answerId: String? = null
    @JvmField
    var checked: Boolean = false

    fun setChecked(checked: Boolean) {
        this.checked = checked
    }
}
