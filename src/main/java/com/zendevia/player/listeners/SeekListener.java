package com.zendevia.player.listeners;

/**
 * Receives the new position after a seek.
 */
public interface SeekListener {
    /**
     * Will be triggered after player skipping to specific position.
     *
     * @param positionMs the new position
     */
    void onPositionDiscontinuity(long positionMs);
}
