package com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain;

import fl.e_2;

import jk.d_2;

/**
 * Chat for a live stream: sending, the enabled state, the message list and the pinned message.
 */
public interface ChatMessagesRepository {
    Object sendChatMessage(String message, d_2 continuation);

    e_2 getChatEnabledFlow();

    /**
     * The reset streams signal that the matching list should be cleared rather than appended to.
     */
    e_2 getChatMessagesReset();

    e_2 getChatMessagesFlow();

    e_2 getPinMessageFlow();

    e_2 getPinMessageReset();

}
