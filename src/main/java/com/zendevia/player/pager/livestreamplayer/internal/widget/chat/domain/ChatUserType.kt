/*
 * Chat user roles, each tied to a string key.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain

internal enum class ChatUserType(val key: String) {
    HOST("host"),
    MODERATOR("Moderator"),
    VIEWER("viewer"),
    UNKNOWN("");

    companion object {
        /**
         * Case is ignored, so "moderator" maps to MODERATOR; any key that matches no entry gives
         * UNKNOWN.
         */
        fun from(key: String): ChatUserType =
            ChatUserType.values().firstOrNull { it.key.equals(key, ignoreCase = true) } ?: UNKNOWN
    }
}
