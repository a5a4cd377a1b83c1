/*
 * Immutable chat entry pairing sender details with its text and elapsed time.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain

internal data class ChatMessage(
    val id: String,
    val elapsedTime: Double,
    val username: String,
    val userType: ChatUserType,
    val messageText: String
)
