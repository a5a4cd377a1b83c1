package com.zendevia.player.player.commander;

import com.zendevia.player.common.RepeatMode;

/**
 * Sets what the player does at the end of its playable.
 */
public interface PlayerRepeatModeCommander {
    void setRepeatMode(RepeatMode repeatMode);
}
