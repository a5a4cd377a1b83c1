package com.zendevia.player.pager.livestreamplayer.internal.replay.domain.actions;

import fl.e_2;

import jk.d_2;

/**
 * Replay actions keyed to a playback position in the recording.
 */
public interface LivestreamReplayActionsRepository {

    e_2 getActionsFlow();

    Object loadCache(d_2 continuation);

    /**
     * resetTo starts again from the given position, while proceedTo moves forward from the current
     * point.
     */
    Object resetTo(double position, d_2 continuation);

    Object proceedTo(double position, d_2 continuation);
}
