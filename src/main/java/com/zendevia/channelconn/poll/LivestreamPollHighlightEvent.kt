/*
 * Reports poll highlight changes as highlight or unhighlight events for one poll, or as a reset.
 */
package com.zendevia.channelconn.poll

import com.zendevia.channelconn.LivestreamEntity.PollEntity

public sealed interface LivestreamPollHighlightEvent {
    public sealed interface SingleEvent : LivestreamPollHighlightEvent {
        /**
         * Both single events expose the affected poll through this shared property.
         */
        public val pollEntity: PollEntity
        public data class Highlighted(override val pollEntity: PollEntity) : SingleEvent
        public data class UnHighlighted(override val pollEntity: PollEntity) : SingleEvent
    }

    /**
     * The poll entity is nullable, so a reset may carry no poll.
     */
    public data class ResetEvent(val highlightedPollEntity: PollEntity?) : LivestreamPollHighlightEvent
}
