/*
 * Pin state: either nothing pinned or a pinned message text.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain

internal sealed interface PinMessage {
    object Unpinned : PinMessage
    data class Pinned(val message: String) : PinMessage
}
