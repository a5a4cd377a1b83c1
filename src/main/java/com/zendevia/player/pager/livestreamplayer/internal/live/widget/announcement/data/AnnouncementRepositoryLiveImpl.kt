/*
 * Exposes the pinned announcement text as a flow. Each non-null event from the announcement data
 * source is reduced to its text or to null. That event is either a direct pin or unpin, or a reset
 * that carries one.
 */
package com.zendevia.player.pager.livestreamplayer.internal.live.widget.announcement.data

import com.zendevia.channelconn.announcement.LivestreamAnnouncementDataSource
import com.zendevia.channelconn.announcement.LivestreamAnnouncementEvent
import com.zendevia.player.pager.livestreamplayer.internal.widget.announcement.domain.AnnouncementRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map

/**
 * Emits null in case if there is no pinned announcement
 */
internal class AnnouncementRepositoryLiveImpl(
    livestreamAnnouncementDataSource: LivestreamAnnouncementDataSource
) : AnnouncementRepository {

    /**
     * Null source events are filtered out, so they never reach toText.
     */
    override val announcementTextFlow: Flow<String?> =
        livestreamAnnouncementDataSource.announcementEventFlow
            .filterNotNull()
            .map { event ->
                val currentEvent = when (event) {
                    is LivestreamAnnouncementEvent.AnnouncementEvent -> event
                    is LivestreamAnnouncementEvent.ResetEvent -> event.announcementEvent
                }

                return@map currentEvent.toText()
            }

    /**
     * Pin yields its text and Unpin yields null. The when returns a value, so it must cover every
     * AnnouncementEvent case.
     */
    private fun LivestreamAnnouncementEvent.AnnouncementEvent.toText(): String? {
        return when (this) {
            is LivestreamAnnouncementEvent.AnnouncementEvent.Pin -> {
                text
            }
            LivestreamAnnouncementEvent.AnnouncementEvent.Unpin -> null
        }
    }
}
