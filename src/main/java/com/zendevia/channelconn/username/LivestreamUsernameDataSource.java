package com.zendevia.channelconn.username;

import fl.e_2;

import jk.d_2;

/**
 * updateUsername returns Object, so callers must not assume a result type.
 */
public interface LivestreamUsernameDataSource {
    e_2 getUsernameEventFlow();

    Object updateUsername(String username, d_2 continuation);
}
