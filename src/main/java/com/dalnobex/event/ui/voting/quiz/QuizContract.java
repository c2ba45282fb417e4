/*
 * Defines the quiz screen's contract: the presenter returns a question's stored answers as a
 * RealmList, and the view is told of a loaded question with its answers, an accepted choice by
 * option id, a closed subject, or a rejected answer with its response code.
 */
package com.dalnobex.event.ui.voting.quiz;

import com.dalnobex.event.helper.mvp.IBasePresenter;
import com.dalnobex.event.helper.mvp.IBaseView;
import com.dalnobex.event.networking.response.syncresponse.voting.RMVotingAnswer;
import com.dalnobex.event.networking.response.syncresponse.voting.RMVotingQuestion;

import io.realm.RealmList;

/**
 * Java on purpose: QuizFragment takes the messages as nullable and MultiQuizFragment as non-null;
 * only platform types allow both.
 */
public interface QuizContract {

    interface View extends IBaseView {
        void onBindQuestionAndAnswers(RMVotingQuestion question, RealmList<RMVotingAnswer> votingAnswers);

        void answerUpdated(int selectedOptionId);

        void subjectClosed(String message);

        void answerNotUpdated(String message, int responseCode);
    }

    interface Presenter extends IBasePresenter<View> {
        RealmList<RMVotingAnswer> fetchAnswers(int editionId, int questionId, int batchNumber, boolean isMultiSelect);
    }
}
