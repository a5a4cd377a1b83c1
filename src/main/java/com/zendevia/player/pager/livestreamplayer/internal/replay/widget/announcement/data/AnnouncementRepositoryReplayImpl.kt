/*
 * Exposes a replay's announcement as a state flow holding the text stored on the livestream, which
 * is looked up once at construction; an id that does not resolve to a Livestream throws
 * IllegalArgumentException.
 */
package com.zendevia.player.pager.livestreamplayer.internal.replay.widget.announcement.data

import com.zendevia.common.feed.Livestream
import com.zendevia.player.common.BasicFeedElementRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.announcement.domain.AnnouncementRepository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

internal class AnnouncementRepositoryReplayImpl(
    livestreamId: String,
    feedElementRepository: BasicFeedElementRepository
) : AnnouncementRepository {

    override val announcementTextFlow: Flow<String?>

    init {
        val livestream: Livestream? = feedElementRepository.getFeedElementById(livestreamId) as? Livestream
        requireNotNull(livestream) {
            "Livestream with id $livestreamId not found"
        }

        // The value is never updated afterwards, so collectors see only this text.
        announcementTextFlow = MutableStateFlow(livestream.announcement)
    }
}
