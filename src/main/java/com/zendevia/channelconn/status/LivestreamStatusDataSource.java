package com.zendevia.channelconn.status;

import fl.e_2;

/**
 * Read-only source of status events; no method here changes status.
 */
public interface LivestreamStatusDataSource {
    e_2 getStatusEventFlow();
}
