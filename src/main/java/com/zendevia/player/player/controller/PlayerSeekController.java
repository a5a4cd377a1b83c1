package com.zendevia.player.player.controller;

import com.zendevia.player.listeners.SeekListener;
import com.zendevia.player.player.commander.PlayerSeekCommander;

/**
 * Seeks and reports the positions reached by seeking.
 */
public interface PlayerSeekController extends PlayerSeekCommander {
    void addSeekListener(SeekListener seekListener);
}
