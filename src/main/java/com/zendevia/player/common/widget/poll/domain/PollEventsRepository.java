package com.zendevia.player.common.widget.poll.domain;

import kotlin.coroutines.Continuation;

/**
 * Suspend-style contract; each method takes a Continuation and returns its result as Object.
 */
public interface PollEventsRepository {

    Object observeEvents(
            Continuation continuation
    );

    Object pollInteract(
            String pollId,
            String optionId,
            Continuation continuation
    );
}
