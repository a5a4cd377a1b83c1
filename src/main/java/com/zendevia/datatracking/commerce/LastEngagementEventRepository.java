package com.zendevia.datatracking.commerce;

import jk.d_2;

/**
 * Each method takes a continuation and returns Object, matching a suspending call seen from Java.
 */
public interface LastEngagementEventRepository {
    Object saveLastVideoId(String videoId, d_2 continuation);

    Object getLastVideoId(d_2 continuation);

    Object saveLastChannelId(String channelId, d_2 continuation);

    Object getLastChannelId(d_2 continuation);

    Object saveLastEngagementEventMillis(long millis, d_2 continuation);

    Object getLastEngagementEventMillis(d_2 continuation);
}
