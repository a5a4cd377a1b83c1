package com.zendevia.player.listeners;

import com.zendevia.player.common.ImaAdEvent;

/**
 * This is the listener to get advertisement events.
 */
public interface ImaAdListener {
    /**
     * Receives IMA advertisement events.
     */
    void onImaAdEvent(ImaAdEvent imaAdEvent);
}
