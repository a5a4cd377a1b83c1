package com.zendevia.player.common;

/**
 * How the player position is synced. Regular needs no extra work; the nested types mark a resync
 * required on close.
 */
public interface PlayerPositionSyncType {

    final class Regular implements PlayerPositionSyncType {
        public static final PlayerPositionSyncType.Regular INSTANCE = new PlayerPositionSyncType.Regular();

        private Regular() {}
    }

    /**
     * Decides on close whether the resync happens immediately or can wait.
     */
    interface ReSyncRequireOnClose extends PlayerPositionSyncType {

        final class NeedsImmediateSync implements PlayerPositionSyncType.ReSyncRequireOnClose {
            public static final PlayerPositionSyncType.ReSyncRequireOnClose.NeedsImmediateSync INSTANCE = new PlayerPositionSyncType.ReSyncRequireOnClose.NeedsImmediateSync();

            private NeedsImmediateSync() {}
        }

        final class NoNeedImmediateSync implements PlayerPositionSyncType.ReSyncRequireOnClose {
            public static final PlayerPositionSyncType.ReSyncRequireOnClose.NoNeedImmediateSync INSTANCE = new PlayerPositionSyncType.ReSyncRequireOnClose.NoNeedImmediateSync();

            private NoNeedImmediateSync() {}
        }
    }
}
