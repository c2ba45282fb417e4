/*
 * A poll question with its options in a RealmList; subjects is a Realm backlink to every
 * RMVotingSubject whose votingQuestions holds this question, computed and not stored.
 */
package com.dalnobex.event.networking.response.syncresponse.voting

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.RealmResults
import io.realm.annotations.LinkingObjects
import io.realm.annotations.PrimaryKey

/** A question of a poll; multiselect 1 allows several options. */
open class RMVotingQuestion : RealmObject() {
    @PrimaryKey
    var id: Int = 0
    var editionId: Int = 0
    var name: String? = null
    var image: String? = null
    var questionOrder: Int = 0
    var multiselect: Int = 0
    var votingOptions: RealmList<RMVotingOption> = RealmList()
    @LinkingObjects("votingQuestions")
    val subjects: RealmResults<RMVotingSubject>? = null
}
