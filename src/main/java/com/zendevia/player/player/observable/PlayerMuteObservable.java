package com.zendevia.player.player.observable;

import com.zendevia.player.listeners.MuteListener;

/**
 * Reports the player's mute changes.
 */
public interface PlayerMuteObservable {
    void addOnMuteListener(MuteListener listener);
}
