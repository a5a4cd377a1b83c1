/*
 * Listeners subscribe and unsubscribe through a matching pair of add and remove calls.
 */
package com.zendevia.player.player.observable;

import com.zendevia.player.listeners.ProgressListener;

/**
 * Reports the player's progress.
 */
public interface PlayerProgressObservable {
    void addProgressListener(ProgressListener progressListener);

    void removeProgressListener(ProgressListener progressListener);
}
