package com.zendevia.channelconn.pinmessage;

import fl.e_2;

/**
 * Read-only source of pinned message events; nothing here pins a message.
 */
public interface LivestreamPinMessageDataSource {
    e_2 getPinMessageEventFlow();
}
