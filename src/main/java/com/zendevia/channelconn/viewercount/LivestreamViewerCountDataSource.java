package com.zendevia.channelconn.viewercount;

import fl.e_2;

/**
 * Whether viewer count is enabled and count updates come separately.
 */
public interface LivestreamViewerCountDataSource {
    e_2 getViewerCountEnabledFlow();

    e_2 getViewerCountEventFlow();
}
