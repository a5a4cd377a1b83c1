/*
 * Holds one page of replay chat messages and the since cursor for the next page, null when there
 * is none.
 */
package com.zendevia.player.pager.livestreamplayer.internal.replay.data.messages

import com.zendevia.common.livestream.LivestreamChatMessage

internal data class LivestreamChatMessages(
    val entries: List<LivestreamChatMessage>,
    val since: Double?
)
