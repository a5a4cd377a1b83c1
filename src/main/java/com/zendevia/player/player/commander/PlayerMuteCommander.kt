package com.zendevia.player.player.commander

/**
 * Implementers of this interface can Mute or Unmute a player.
 */
interface PlayerMuteCommander {
    /**
     * Determines mute state of the player.
     */
    fun isMuted(): Boolean

    /**
     * Togles player mute state.
     * If isMuted is `true` it will be unmuted.
     * If isMuted is `false` it will be muted.
     * @see [isMuted]
     */
    fun toggleMute() {
        // The choice depends only on the current isMuted, so calling toggle twice in a row returns
        // the player to its starting state.
        if (isMuted()) {
            unmute()
        } else {
            mute()
        }
    }

    /**
     * Mutes the player.
     */
    fun mute()

    /**
     * Unmutes the player.
     */
    fun unmute()
}
