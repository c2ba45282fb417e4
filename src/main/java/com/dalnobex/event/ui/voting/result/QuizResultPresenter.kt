/*
 * Ties the result view to the base presenter behaviour without any methods of its own.
 */
package com.dalnobex.event.ui.voting.result

import com.dalnobex.event.helper.mvp.BasePresenter

class QuizResultPresenter(view: QuizResultContract.View) :
    BasePresenter<QuizResultContract.View>(view), QuizResultContract.Presenter
