package com.zendevia.player.player.layout

/**
 * How a player view is shown: as an autoplay thumbnail, in picture-in-picture, at full screen
 * width, or otherwise.
 */
enum class VideoPlayerLayoutState {
    DEFAULT,
    AUTO_PLAY,
    MINIMIZED,
    FULL_SCREEN
}
