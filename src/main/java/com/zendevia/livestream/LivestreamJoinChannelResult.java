package com.zendevia.livestream;

/**
 * Result of a join-channel request. Each outcome is a singleton, so callers compare by identity or
 * type rather than by contents.
 */
public interface LivestreamJoinChannelResult {

    final class Success implements LivestreamJoinChannelResult {
        public static final LivestreamJoinChannelResult.Success INSTANCE = new LivestreamJoinChannelResult.Success();

        private Success() {}
    }

    /**
     * Failure outcomes share this subtype so callers can treat every error in one branch before
     * inspecting which one occurred.
     */
    interface Error extends LivestreamJoinChannelResult {

        final class WrongState implements LivestreamJoinChannelResult.Error {
            public static final LivestreamJoinChannelResult.Error.WrongState INSTANCE = new LivestreamJoinChannelResult.Error.WrongState();

            private WrongState() {}
        }

        final class ErrorJoining implements LivestreamJoinChannelResult.Error {
            public static final LivestreamJoinChannelResult.Error.ErrorJoining INSTANCE = new LivestreamJoinChannelResult.Error.ErrorJoining();

            private ErrorJoining() {}
        }

        final class AlreadyJoined implements LivestreamJoinChannelResult.Error {
            public static final LivestreamJoinChannelResult.Error.AlreadyJoined INSTANCE = new LivestreamJoinChannelResult.Error.AlreadyJoined();

            private AlreadyJoined() {}
        }
    }
}
