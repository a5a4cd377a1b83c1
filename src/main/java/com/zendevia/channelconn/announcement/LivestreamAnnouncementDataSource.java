package com.zendevia.channelconn.announcement;

import fl.e_2;

/**
 * Read-only source of announcement events; no method here sends announcements.
 */
public interface LivestreamAnnouncementDataSource {
    e_2 getAnnouncementEventFlow();
}
