/*
 * One registration method through which listeners subscribe to the player's error reports.
 */
package com.zendevia.player.player.observable;

import com.zendevia.player.listeners.ErrorListener;

/**
 * Reports the player's errors.
 */
public interface PlayerErrorObservable {
    void addErrorListener(ErrorListener errorListener);
}
