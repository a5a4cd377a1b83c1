/*
 * Contract for a livestream player. It adds state flags, mode setting, initialization, channel
 * join and leave, and teardown to mute control and state observation. initialize reports its
 * outcome as a LivestreamInitializationResult.
 */
package com.zendevia.livestream

import com.zendevia.common.PlayerMode
import com.zendevia.player.player.controller.PlayerMuteController

interface LivestreamPlayer : PlayerMuteController, LivestreamStateObservable {
    val isPlaybackUrlValidationRequired: Boolean
    val isStreaming: Boolean
    val isInitialized: Boolean
    val isInitializing: Boolean

    fun setPlayerMode(playbackMode: PlayerMode)
    fun initialize(playbackMode: PlayerMode): LivestreamInitializationResult
    fun joinChannel(): LivestreamJoinChannelResult
    fun destroy()
    fun leaveChannel(): LivestreamLeaveChannelResult
}
