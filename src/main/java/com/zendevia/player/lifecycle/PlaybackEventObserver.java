/*
 * Single-method callback receiving a PlayerEvent from the playback lifecycle.
 */
package com.zendevia.player.lifecycle;

public interface PlaybackEventObserver {
    void onPlayerEvent(PlayerEvent event);
}
