package com.zendevia.channelconn.poll;

import fl.e_2;

import jk.d_2;

/**
 * Initial polls and newly created polls arrive from separate getters.
 */
public interface LivestreamPollDataSource {
    e_2 getInitialPollsFlow();

    e_2 getNewPollFlow();

    e_2 getPollHighlightEventFlow();

    Object pollInteract(String pollId, String optionId, d_2 continuation);
}
