package com.zendevia.player.listeners;

import com.zendevia.player.common.Progress;

/**
 * Receives player progress updates.
 */
public interface ProgressListener {

    /**
     * Occurs when a progress changes
     *
     * @param progress the current progress
     */
    void onProgressChanged(Progress progress);
}
