package com.zendevia.player.pager.livestreamplayer.internal.widget.heart.domain;

import fl.e_2;

import jk.d_2;

/**
 * Hearts received on the stream, plus sending one from this viewer.
 */
public interface HeartRepository {
    e_2 getHeartFlow();

    Object sendHeart(d_2 continuation);
}
