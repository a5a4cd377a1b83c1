package com.zendevia.player.common.videoPlayer

import com.zendevia.datatracking.TrackingEvent
import com.zendevia.player.lifecycle.PlayerEvent

/**
 * The data-tracking event of a player event: a start, progress, a quartile or the end of a video;
 * null for the events that are not tracked.
 */
internal fun PlayerEvent.toTrackingEvent(): TrackingEvent? = when (this) {
    is PlayerEvent.OnStarted -> TrackingEvent.PlaybackEvent.OnVideoStartedPlaying(playable)
    is PlayerEvent.OnPlaybackProgressChanged -> TrackingEvent.PlaybackEvent.OnPlaybackProgress(playable, progress, isMuted)
    is PlayerEvent.OnProgress -> TrackingEvent.PlaybackEvent.OnPlaybackQuartile(playable, this)
    is PlayerEvent.OnEnded -> TrackingEvent.PlaybackEvent.PlaybackEnded(playable, progress.current)
    else -> null
}
