/*
 * Kind of position sync a player needs: regular, or a resync on close, needed immediately or not.
 */
package com.zendevia.player.common

sealed interface PlayerPositionSyncType {

    object Regular : PlayerPositionSyncType

    sealed interface ReSyncRequireOnClose : PlayerPositionSyncType {

        object NeedsImmediateSync : PlayerPositionSyncType.ReSyncRequireOnClose

        object NoNeedImmediateSync : PlayerPositionSyncType.ReSyncRequireOnClose
    }
}
