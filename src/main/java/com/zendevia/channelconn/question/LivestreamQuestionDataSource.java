package com.zendevia.channelconn.question;

import fl.e_2;

import jk.d_2;

/**
 * Initial, new and highlighted questions arrive from three separate getters.
 */
public interface LivestreamQuestionDataSource {
    e_2 getInitialQuestionsFlow();

    e_2 getNewQuestionFlow();

    e_2 getQuestionHighlightEventFlow();

    Object questionInteract(String questionId, String answer, d_2 continuation);
}
