package com.zendevia.livestream;

/**
 * Result of a leave-channel request. Each outcome is a single shared instance with no data.
 */
public interface LivestreamLeaveChannelResult {

    final class Success implements LivestreamLeaveChannelResult {
        public static final LivestreamLeaveChannelResult.Success INSTANCE = new LivestreamLeaveChannelResult.Success();

        private Success() {}
    }

    /**
     * Failure outcomes; NotJoined is the counterpart of the join result's AlreadyJoined.
     */
    interface Error extends LivestreamLeaveChannelResult {

        final class WrongState implements LivestreamLeaveChannelResult.Error {
            public static final LivestreamLeaveChannelResult.Error.WrongState INSTANCE = new LivestreamLeaveChannelResult.Error.WrongState();

            private WrongState() {}
        }

        final class NotJoined implements LivestreamLeaveChannelResult.Error {
            public static final LivestreamLeaveChannelResult.Error.NotJoined INSTANCE = new LivestreamLeaveChannelResult.Error.NotJoined();

            private NotJoined() {}
        }
    }
}
