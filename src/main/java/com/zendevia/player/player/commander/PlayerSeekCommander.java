package com.zendevia.player.player.commander;

/**
 * Moves the player to a position in milliseconds.
 */
public interface PlayerSeekCommander {
    void seekTo(long position);
}
