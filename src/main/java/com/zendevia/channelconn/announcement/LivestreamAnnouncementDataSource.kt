package com.zendevia.channelconn.announcement

import kotlinx.coroutines.flow.Flow

/**
 * The announcements of a livestream channel.
 */
interface LivestreamAnnouncementDataSource {
    val announcementEventFlow: Flow<LivestreamAnnouncementEvent?>
}
