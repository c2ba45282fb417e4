/*
 * Reads one question's answers for one batch from the shared Realm on the caller's thread and
 * returns them directly, without going through the view.
 */
package com.dalnobex.event.ui.voting.quiz

import com.dalnobex.event.dao.db.RealmSingleton
import com.dalnobex.event.helper.mvp.BasePresenter
import com.dalnobex.event.networking.response.syncresponse.voting.RMVotingAnswer
import io.realm.RealmList

class QuizPresenter(view: QuizContract.View) : BasePresenter<QuizContract.View>(view), QuizContract.Presenter {

    /** The stored answers to a question in a batch; withdrawn ones (status 3) only for a single choice. */
    override fun fetchAnswers(editionId: Int, questionId: Int, batchNumber: Int, isMultiSelect: Boolean): RealmList<RMVotingAnswer> {
        val query = RealmSingleton.getRealm().where(RMVotingAnswer::class.java)
            .equalTo("editionId", editionId).equalTo("questionId", questionId).equalTo("batchNumber", batchNumber)
        val answers = if (isMultiSelect) query.notEqualTo("status", 3).findAll() else query.findAll()
        // The answers are copied into a fresh list, so it keeps the rows that matched at call time
        // instead of following the live query results.
        return RealmList<RMVotingAnswer>().apply { addAll(answers) }
    }
}
