package com.zendevia.player.lifecycle;

/**
 * Source of playback events that observers register with and deregister from.
 */
public interface PlaybackLifecycleOwner {
    /**
     * Adds an observer that receives video playback events
     */
    void registerObserver(PlaybackEventObserver observer);

    /**
     * Removes an observer that receives video playback events
     */
    void deregisterObserver(PlaybackEventObserver observer);
}
