package com.zendevia.player.player.observable;

import com.zendevia.player.listeners.TransitionListener;

/**
 * Reports the player's moves between playables.
 */
public interface PlayerTransitionObservable {
    void addTransitionListener(TransitionListener listener);
}
