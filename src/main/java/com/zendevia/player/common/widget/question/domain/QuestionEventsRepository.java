package com.zendevia.player.common.widget.question.domain;

import kotlin.coroutines.Continuation;

/**
 * Suspend-style contract; each method takes a Continuation and returns its result as Object.
 */
public interface QuestionEventsRepository {

    Object observeEvents(
            Continuation continuation
    );

    Object sendQuestionAnswer(
            String questionId,
            String answer,
            Continuation continuation
    );

}
