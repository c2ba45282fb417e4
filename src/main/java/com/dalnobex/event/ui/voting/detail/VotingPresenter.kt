/*
 * Answers the detail screen synchronously: fetchSubject reads the subject by edition and subject
 * id on the caller's thread and, before returning, hands the view either the subject or a
 * not-ready message.
 */
package com.dalnobex.event.ui.voting.detail

import com.dalnobex.event.R
import com.dalnobex.event.dao.db.RealmSingleton
import com.dalnobex.event.helper.mvp.BasePresenter
import com.dalnobex.event.networking.response.syncresponse.voting.RMVotingSubject

/** Loads the subject (poll) of the edition from Realm, where the sync keeps it. */
class VotingPresenter(view: VotingContract.View) : BasePresenter<VotingContract.View>(view), VotingContract.Presenter {

    override fun fetchSubject(editionId: Int, subjectId: Int, batchCount: Int) {
        // Returns quietly when no view is attached, so neither callback fires.
        val view = view ?: return
        val subject = RealmSingleton.selectRecordAsJavaModel(
            RMVotingSubject::class.java, arrayOf("editionId", "id"), arrayOf(editionId, subjectId)
        )
        if (subject != null) view.onBindSubject(subject) else view.subjectNotFound(view.getStringRes(R.string.poll_not_ready))
    }
}
