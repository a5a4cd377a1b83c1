/*
 * Callback receiving a player state together with the playable and the player it concerns, all in
 * one call.
 */
package com.zendevia.player.listeners;

import com.zendevia.player.common.Playable;
import com.zendevia.player.common.PlayerState;
import com.zendevia.player.player.Player;

public interface StateListener {
    void onPlayerEvent(
            PlayerState playerState,
            Playable playable,
            Player player
    );
}
