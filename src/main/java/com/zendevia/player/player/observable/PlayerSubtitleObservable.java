package com.zendevia.player.player.observable;

import com.zendevia.player.listeners.SubtitleListener;

/**
 * Reports the subtitle text the player shows.
 */
public interface PlayerSubtitleObservable {
    void addOnSubtitleChangedListener(SubtitleListener listener);
}
