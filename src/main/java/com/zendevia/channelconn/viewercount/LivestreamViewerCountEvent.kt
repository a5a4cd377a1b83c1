package com.zendevia.channelconn.viewercount

/**
 * Represents any type of viewer count related event that can happen in a livestream.
 */
sealed interface LivestreamViewerCountEvent {
    /**
     * Update and Reset both carry a complete count, not a change, so consumers can take the latest
     * value from either event.
     */
    val viewerCount: Int

    /**
     * Represents an event where the viewer count is updated.
     */
    data class Update(override val viewerCount: Int) : LivestreamViewerCountEvent

    /**
     * Represents an event where the viewer count is reset.
     */
    data class Reset(override val viewerCount: Int) : LivestreamViewerCountEvent
}
