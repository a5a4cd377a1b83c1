/*
 * Holds the single embed id whose player is full screen; the volatile field lets readers on any
 * thread see the latest value set.
 */
package com.zendevia.feed.fullscreen.internal

import com.zendevia.feed.fullscreen.FullscreenStateController
import com.zendevia.feed.fullscreen.FullscreenStateHolder

internal class FullscreenState : FullscreenStateController, FullscreenStateHolder {
    @Volatile
    private var fullscreenId: String? = null

    override fun setFullscreen(id: String?) {
        fullscreenId = id
    }

    override fun isFullscreen(id: String): Boolean = id == fullscreenId
}
