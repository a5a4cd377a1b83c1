package com.zendevia.channelconn.streamer;

import fl.e_2;

/**
 * Read-only source of streamer events; this interface declares no send method.
 */
public interface LivestreamStreamerDataSource {
    e_2 getStreamerEventFlow();
}
