package com.zendevia.player.player.controller;

import com.zendevia.player.listeners.VolumeListener;

/**
 * Sets the player's volume and reports its changes.
 */
public interface PlayerVolumeController {
    void setVolume(float volume);

    void addOnVolumeListener(VolumeListener listener);
}
