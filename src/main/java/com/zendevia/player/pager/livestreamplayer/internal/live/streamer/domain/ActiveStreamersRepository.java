package com.zendevia.player.pager.livestreamplayer.internal.live.streamer.domain;

import fl.e_2;

/**
 * Exposes the streamers currently active in the livestream as a stream of values.
 */
public interface ActiveStreamersRepository {
    e_2 getActiveStreamersFlow();
}
