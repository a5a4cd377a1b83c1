/*
 * Streams the page's announcement text, which may be null.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.announcement.domain

import kotlinx.coroutines.flow.Flow

internal interface AnnouncementRepository {
    val announcementTextFlow: Flow<String?>
}
