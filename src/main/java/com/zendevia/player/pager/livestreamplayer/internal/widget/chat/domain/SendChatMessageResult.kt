/*
 * The outcome of sending a chat message: success, or a failure for an empty message or a
 * connection error. A replay always returns the connection error.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain

sealed interface SendChatMessageResult {

    object Success : SendChatMessageResult

    /**
     * The ways sending can fail.
     */
    sealed interface Failed : SendChatMessageResult {

        object EmptyChatMessageError : Failed

        object ConnectionError : Failed
    }
}
