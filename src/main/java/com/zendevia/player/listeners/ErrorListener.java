package com.zendevia.player.listeners;

import com.zendevia.player.common.Playable;
import com.zendevia.player.errors.PlayerError;

/**
 * Receives player errors together with the playable they belong to.
 */
public interface ErrorListener {
    /**
     * Occurs when an error on the player occurs.
     *
     * @param playerError Error occurred
     * @param playable    the playable the error relates to
     */
    void onError(PlayerError playerError, Playable playable);
}
