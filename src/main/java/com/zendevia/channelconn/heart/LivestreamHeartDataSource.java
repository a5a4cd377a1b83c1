package com.zendevia.channelconn.heart;

import fl.e_2;

import jk.d_2;

/**
 * Only a heart event source and a send; sendHeart takes no payload.
 */
public interface LivestreamHeartDataSource {
    e_2 getHeartEventFlow();

    Object sendHeart(d_2 continuation);
}
