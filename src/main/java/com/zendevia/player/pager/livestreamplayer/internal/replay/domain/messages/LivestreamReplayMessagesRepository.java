package com.zendevia.player.pager.livestreamplayer.internal.replay.domain.messages;

import fl.e_2;

import jk.d_2;

/**
 * Replay chat messages keyed to a playback position, mirroring the replay actions repository.
 */
public interface LivestreamReplayMessagesRepository {

    e_2 getMessagesFlow();

    Object loadCache(d_2 continuation);

    /**
     * resetTo starts again from the given position, while proceedTo moves forward from the current
     * point.
     */
    Object resetTo(double position, d_2 continuation);

    Object proceedTo(double position, d_2 continuation);
}
