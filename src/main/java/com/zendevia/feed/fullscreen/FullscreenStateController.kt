package com.zendevia.feed.fullscreen

/**
 * Sets which embed instance (by id) has its player open full screen; null when none has.
 */
interface FullscreenStateController {
    fun setFullscreen(id: String?)
}
