package com.zendevia.player.player.observable;

import com.zendevia.player.listeners.StateListener;

/**
 * Tells whether the player plays and reports its state changes.
 */
public interface PlayerPlaybackObservable {
    boolean isPlaying();

    void addPlayerStateListener(StateListener stateListener);
}
