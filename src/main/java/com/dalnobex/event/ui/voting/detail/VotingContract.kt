/*
 * Pairs the voting detail view with its presenter: fetchSubject looks up one subject of an
 * edition, and the view hears back through onBindSubject with it or through subjectNotFound with a
 * message.
 */
package com.dalnobex.event.ui.voting.detail

import com.dalnobex.event.helper.mvp.IBasePresenter
import com.dalnobex.event.helper.mvp.IBaseView
import com.dalnobex.event.networking.response.syncresponse.voting.RMVotingSubject

interface VotingContract {

    interface View : IBaseView {
        fun onBindSubject(subject: RMVotingSubject)

        fun subjectNotFound(msg: String)

        fun swipeRefreshing(isRefreshing: Boolean)
    }

    interface Presenter : IBasePresenter<View> {
        fun fetchSubject(editionId: Int, subjectId: Int, batchCount: Int)
    }
}
