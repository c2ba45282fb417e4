/*
 * Turns the outcome of a Realm write, reported through RealmCallBack, into a toast on the given
 * view; a failure also prints its stack trace.
 */
package com.dalnobex.event.ui.voting.quiz

import com.dalnobex.event.R
import com.dalnobex.event.dao.db.RealmSingleton
import com.dalnobex.event.helper.mvp.IBaseView

/** Tells the user whether an answer was stored. */
class AnswerInsertCallback(private val view: IBaseView) : RealmSingleton.RealmCallBack {

    override fun onSuccess() = view.showToastMessage(R.string.answer_saved)

    override fun onFailed(error: Throwable) {
        view.showToastMessage(R.string.failed_to_save_answer)
        error.printStackTrace()
    }
}
