package com.zendevia.player.listeners;

import com.zendevia.player.player.BasicPlayer;

/**
 * Receives a player's mute changes together with the player.
 */
public interface MuteListener {
    void onMuteChanged(boolean isMuted, BasicPlayer player);
}
