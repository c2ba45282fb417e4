/*
 * Lets the result screen receive a question together with its batch number and recurring value;
 * the presenter side adds nothing to the base presenter contract.
 */
package com.dalnobex.event.ui.voting.result

import com.dalnobex.event.helper.mvp.IBasePresenter
import com.dalnobex.event.helper.mvp.IBaseView
import com.dalnobex.event.networking.response.syncresponse.voting.RMVotingQuestion

interface QuizResultContract {

    interface View : IBaseView {
        fun onBindQuestion(question: RMVotingQuestion, batchNumber: Int, isRecurring: Int)
    }

    interface Presenter : IBasePresenter<View>
}
