package com.zendevia.player.listeners;

/**
 * Receives player volume changes.
 */
public interface VolumeListener {

    /**
     * Being published if player's volume changes
     *
     * @param volume the new volume
     */
    void onVolumeChanged(float volume);
}
