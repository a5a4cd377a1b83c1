/*
 * Gathers the mute, lifecycle, progress, auto play, repeat mode, error and playback contracts into
 * one player type. It adds read access to the current position and to the playable.
 */
package com.zendevia.player.player

import com.zendevia.player.common.Playable
import com.zendevia.player.lifecycle.PlaybackLifecycleOwner
import com.zendevia.player.player.commander.PlayerRepeatModeCommander
import com.zendevia.player.player.controller.PlayerMuteController
import com.zendevia.player.player.controller.PlayerPlaybackController
import com.zendevia.player.player.observable.PlayerAutoPlayObservable
import com.zendevia.player.player.observable.PlayerErrorObservable
import com.zendevia.player.player.observable.PlayerProgressObservable

interface BasicPlayer :
    PlayerMuteController,
    PlaybackLifecycleOwner,
    PlayerProgressObservable,
    PlayerAutoPlayObservable,
    PlayerRepeatModeCommander,
    PlayerErrorObservable,
    PlayerPlaybackController {

    val currentPosition: Long
    /**
     * Nullable, so callers must handle the case where no playable is reported.
     */
    val currentPlayable: Playable?
}
