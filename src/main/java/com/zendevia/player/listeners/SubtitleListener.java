package com.zendevia.player.listeners;

/**
 * This listener is for receiving subtitles.
 */
public interface SubtitleListener {
    /**
     * Receives the current subtitle text.
     */
    void onSubtitleChanged(String subtitle);
}
