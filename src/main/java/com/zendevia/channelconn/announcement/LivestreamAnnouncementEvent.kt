package com.zendevia.channelconn.announcement

/**
 * The host's announcement banner: pinned with a text or unpinned; a reset carries the state found
 * on joining.
 */
sealed interface LivestreamAnnouncementEvent {
    sealed interface AnnouncementEvent : LivestreamAnnouncementEvent {
        data class Pin(val text: String) : AnnouncementEvent

        object Unpin : AnnouncementEvent
    }

    data class ResetEvent(val announcementEvent: AnnouncementEvent) : LivestreamAnnouncementEvent
}
