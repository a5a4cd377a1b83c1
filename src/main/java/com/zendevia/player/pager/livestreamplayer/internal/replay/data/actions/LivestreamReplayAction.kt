/*
 * Models each recorded event of a livestream replay as an immutable data class stamped with an
 * identifier and an elapsed-time value. The variants differ only in payload: one entity, a list of
 * entities, message text, or none. Because the interface is sealed, an exhaustive `when` over it
 * needs no else branch and stops compiling until a new variant is handled.
 */
package com.zendevia.player.pager.livestreamplayer.internal.replay.data.actions

import com.zendevia.channelconn.LivestreamEntity

internal sealed interface LivestreamReplayAction {
    val actionId: String
    /**
     * A Double with no unit fixed here, and nothing in these classes orders actions by it.
     */
    val elapsedTime: Double

    data class StreamerJoin(
        override val actionId: String,
        override val elapsedTime: Double
    ) : LivestreamReplayAction

    data class StreamerLeave(
        override val actionId: String,
        override val elapsedTime: Double
    ) : LivestreamReplayAction

    data class HighlightEntity(
        override val actionId: String,
        override val elapsedTime: Double,
        val entity: LivestreamEntity
    ) : LivestreamReplayAction

    /**
     * The list is not checked, so it may be empty or hold duplicates. The same holds for
     * MultiUnhighlightEntity.
     */
    data class MultiHighlightEntity(
        override val actionId: String,
        override val elapsedTime: Double,
        val entities: List<LivestreamEntity>
    ) : LivestreamReplayAction

    data class UnhighlightEntity(
        override val actionId: String,
        override val elapsedTime: Double,
        val entity: LivestreamEntity
    ) : LivestreamReplayAction

    data class MultiUnhighlightEntity(
        override val actionId: String,
        override val elapsedTime: Double,
        val entities: List<LivestreamEntity>
    ) : LivestreamReplayAction

    data class EnableEntity(
        override val actionId: String,
        override val elapsedTime: Double,
        val entity: LivestreamEntity
    ) : LivestreamReplayAction

    data class DisableEntity(
        override val actionId: String,
        override val elapsedTime: Double,
        val entity: LivestreamEntity
    ) : LivestreamReplayAction

    data class PinMessage(
        override val actionId: String,
        override val elapsedTime: Double,
        val messageText: String
    ) : LivestreamReplayAction

    /**
     * Carries no text or identifier of a message, so it cannot say which pinned message it clears.
     */
    data class UnpinMessage(
        override val actionId: String,
        override val elapsedTime: Double
    ) : LivestreamReplayAction

    data class CompleteLivestream(
        override val actionId: String,
        override val elapsedTime: Double
    ) : LivestreamReplayAction
}
