/*
 * Forwards each live transcription string from a multihost player to the fragment.
 */
package com.zendevia.player.pager.livestreamplayer.live

import com.zendevia.livestream.LivestreamMultihostController
import com.zendevia.livestream.LivestreamPlayer
import kotlinx.coroutines.flow.collectLatest

internal suspend fun collectTranscriptionStrings(
    livestreamPlayer: LivestreamPlayer,
    fragment: LiveFragment,
) {
    // Only multihost players expose transcription strings
    val transcriptionStringState =
        (livestreamPlayer as? LivestreamMultihostController)?.transcriptionStringState ?: return

    // collectLatest drops an unfinished handler when new text arrives, and this suspends until the
    // flow ends or the caller is cancelled.
    transcriptionStringState.collectLatest { text -> fragment.setLiveTranscription(text) }
}
