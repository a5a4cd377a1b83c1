package com.zendevia.datatracking.internal.utility

import com.zendevia.player.player.layout.VideoPlayerLayoutState

/**
 * The name the events server knows a player layout by; null for one it does not track.
 */
internal fun serializeLayoutState(state: VideoPlayerLayoutState?): String? = when (state) {
    VideoPlayerLayoutState.FULL_SCREEN -> "fullscreen"
    VideoPlayerLayoutState.MINIMIZED -> "minimized"
    VideoPlayerLayoutState.AUTO_PLAY -> "autoplay"
    VideoPlayerLayoutState.DEFAULT -> "default"
    null -> null
}
