package com.zendevia.player.player.observable;

/**
 * Tells whether the current playable plays as an autoplay thumbnail.
 */
public interface PlayerAutoPlayObservable {
    boolean isAutoPlay();
}
