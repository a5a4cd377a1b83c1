package com.zendevia.channelconn.chat;

import fl.e_2;

import jk.d_2;

/**
 * Chat-enabled state and chat events come from separate getters.
 */
public interface LivestreamChatDataSource {
    e_2 getChatEnabledFlow();

    e_2 getChatEventFlow();

    /**
     * Returns Object, so callers must not assume a particular result type.
     */
    Object sendChatMessage(String message, d_2 continuation);
}
