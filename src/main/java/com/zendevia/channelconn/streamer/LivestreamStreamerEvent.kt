package com.zendevia.channelconn.streamer

import com.zendevia.common.livestream.LivestreamStreamer

/**
 * Represents any type of event that can happen for a streamer in a livestream.
 */
sealed interface LivestreamStreamerEvent {

    /**
     * Represents an event relating to a specific streamer.
     */
    sealed interface StreamerEvent : LivestreamStreamerEvent {
        /**
         * Every Join, Update and Leave carries the full streamer, so a consumer can add, replace
         * or remove it from its set by matching on this value. ResetEvent is not a StreamerEvent
         * and has no single streamer.
         */
        val streamer: LivestreamStreamer

        /**
         * Represents an event where a streamer has joined the livestream.
         */
        data class Join(override val streamer: LivestreamStreamer) : StreamerEvent

        /**
         * Represents an event where a streamer provides updated information.
         */
        data class Update(override val streamer: LivestreamStreamer) : StreamerEvent

        /**
         * Represents an event where a streamer has left the livestream.
         */
        data class Leave(override val streamer: LivestreamStreamer) : StreamerEvent
    }

    /**
     * Represents an event where the entire set of streamers has been reset.
     */
    data class ResetEvent(val activeStreamers: Set<LivestreamStreamer>) : LivestreamStreamerEvent
}
