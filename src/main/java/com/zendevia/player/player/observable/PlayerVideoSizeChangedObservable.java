package com.zendevia.player.player.observable;

import com.zendevia.player.listeners.VideoSizeChangedListener;

/**
 * Reports the size of the video the player shows.
 */
public interface PlayerVideoSizeChangedObservable {
    void addVideoSizeChangedListener(VideoSizeChangedListener listener);
}
