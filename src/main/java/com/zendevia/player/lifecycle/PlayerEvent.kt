/*
 * Every event a player emits, each carrying playable, progress and isAd so consumers can read them
 * without matching a subclass. Data classes compare by value, so two events of one kind with equal
 * fields are equal. toTrackingEvent turns only OnStarted, OnPlaybackProgressChanged, any
 * OnProgress and OnEnded into tracking events and returns null for the rest, while
 * AnalyticsEventsMapper wraps every event unchanged for the host app.
 */
package com.zendevia.player.lifecycle

import com.zendevia.player.common.AspectRatio
import com.zendevia.player.common.Playable
import com.zendevia.player.common.Progress
import com.zendevia.player.errors.PlayerError

/**
 * What happened to a playable in a player, with the progress at that moment and whether an ad was
 * playing.
 */
sealed class PlayerEvent {
    /**
     * Abstract, so each subclass declares them as constructor properties and they take part in its
     * equals, hashCode and copy.
     */
    abstract val playable: Playable
    abstract val progress: Progress
    abstract val isAd: Boolean

    data class OnPrepared(override val playable: Playable, override val progress: Progress, override val isAd: Boolean) : PlayerEvent()
    data class OnStarted(override val playable: Playable, override val progress: Progress, override val isAd: Boolean) : PlayerEvent()
    data class OnIdle(override val playable: Playable, override val progress: Progress, override val isAd: Boolean) : PlayerEvent()
    data class OnBuffering(override val playable: Playable, override val progress: Progress, override val isAd: Boolean) : PlayerEvent()
    /**
     * toTrackingEvent reports progress.current of this event as the position where playback ended.
     */
    data class OnEnded(override val playable: Playable, override val progress: Progress, override val isAd: Boolean) : PlayerEvent()
    data class OnRepeat(override val playable: Playable, override val progress: Progress, override val isAd: Boolean) : PlayerEvent()
    data class OnSeek(override val playable: Playable, override val progress: Progress, override val isAd: Boolean) : PlayerEvent()

    data class OnPlayingChanged(
        override val playable: Playable,
        override val progress: Progress,
        override val isAd: Boolean,
        val isPlaying: Boolean
    ) : PlayerEvent()

    /**
     * The only event whose mute state reaches tracking, as OnPlaybackProgress with its progress
     * and isMuted.
     */
    data class OnPlaybackProgressChanged(
        override val playable: Playable,
        override val progress: Progress,
        override val isAd: Boolean,
        val isMuted: Boolean
    ) : PlayerEvent()

    /**
     * Carries the player's error code, message and cause; it is not turned into a tracking event.
     */
    data class OnError(
        override val playable: Playable,
        override val progress: Progress,
        override val isAd: Boolean,
        val playerError: PlayerError
    ) : PlayerEvent()

    data class OnVideoSizeChanged(
        override val playable: Playable,
        override val progress: Progress,
        override val isAd: Boolean,
        val videoSize: AspectRatio
    ) : PlayerEvent()

    /**
     * Playback reached a quarter, half, three quarters or 90 percent of the playable.
     */
    sealed class OnProgress : PlayerEvent() {
        // All four become OnPlaybackQuartile with the event itself, so tracking tells the
        // quartiles apart by subclass.
        data class OnFirstQuartile(override val playable: Playable, override val progress: Progress, override val isAd: Boolean) : OnProgress()
        data class OnSecondQuartile(override val playable: Playable, override val progress: Progress, override val isAd: Boolean) : OnProgress()
        data class OnThirdQuartile(override val playable: Playable, override val progress: Progress, override val isAd: Boolean) : OnProgress()
        data class OnLast90PercentOfTheVideo(override val playable: Playable, override val progress: Progress, override val isAd: Boolean) : OnProgress()
    }
}
