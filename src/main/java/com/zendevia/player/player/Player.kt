/*
 * Builds the full player on BasicPlayer by adding volume, seek, subtitle and transition control,
 * plus subtitle and video size observers. It renders into an FwPlayerView rather than a raw
 * SurfaceView.
 */
package com.zendevia.player.player

import com.zendevia.player.player.commander.PlayerRepeatModeCommander
import com.zendevia.player.player.commander.PlayerSubtitleCommander
import com.zendevia.player.player.controller.PlayerSeekController
import com.zendevia.player.player.controller.PlayerVolumeController
import com.zendevia.player.player.layout.FwPlayerView
import com.zendevia.player.player.observable.PlayerSubtitleObservable
import com.zendevia.player.player.observable.PlayerTransitionObservable
import com.zendevia.player.player.observable.PlayerVideoSizeChangedObservable

interface Player : BasicPlayer,
    PlayerVolumeController,
    PlayerSeekController,
    PlayerRepeatModeCommander,
    PlayerSubtitleCommander,
    PlayerSubtitleObservable,
    PlayerTransitionObservable,
    PlayerVideoSizeChangedObservable {
    /**
     * Both arguments are nullable; the callback is an optional no-argument function passed along
     * with the view.
     */
    fun setDisplay(view: FwPlayerView?, callback: (() -> Unit)?)
}
