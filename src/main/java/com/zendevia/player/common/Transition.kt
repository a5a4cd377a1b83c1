package com.zendevia.player.common

/**
 * Why a player moved to (or back to) a playable.
 */
sealed class Transition(open val playable: Playable) {
    data class Repeat(override val playable: Playable) : Transition(playable)
    data class Auto(override val playable: Playable) : Transition(playable)
    data class Seek(override val playable: Playable) : Transition(playable)
    data class PlaylistChanged(override val playable: Playable) : Transition(playable)
}
