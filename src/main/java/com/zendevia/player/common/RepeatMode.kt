package com.zendevia.player.common

/**
 * What a player does at the end of its item: stop, loop the item, or loop the playlist.
 */
enum class RepeatMode {
    NONE,
    ONE,
    ALL
}
