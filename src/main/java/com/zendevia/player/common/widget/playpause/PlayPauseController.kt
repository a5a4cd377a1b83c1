package com.zendevia.player.common.widget.playpause

import com.zendevia.player.player.controller.PlayerPlaybackController

/**
 * A play/pause control of a player page, tied to the page's player by init.
 */
interface PlayPauseController {
    fun init(playbackController: PlayerPlaybackController)
}
