package com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain;

/**
 * Result of sending a chat message: Success or one of the error singletons.
 */
public interface SendChatMessageResult {

    public static final class Success implements SendChatMessageResult {
        public static final Success INSTANCE = new Success();

        private Success() {
        }
    }

    /**
     * The nested error classes implement SendChatMessageResult directly, so an instanceof Failed
     * check does not match them.
     */
    public interface Failed extends SendChatMessageResult {

        /**
         * Used when the message has no content to send.
         */
        public static final class EmptyChatMessageError implements SendChatMessageResult {
            public static final EmptyChatMessageError INSTANCE = new EmptyChatMessageError();

            private EmptyChatMessageError() {
            }
        }

        /**
         * Used when the message could not be delivered over the connection.
         */
        public static final class ConnectionError implements SendChatMessageResult {
            public static final ConnectionError INSTANCE = new ConnectionError();

            private ConnectionError() {
            }
        }
    }
}
