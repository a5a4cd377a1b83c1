/*
 * Outcome of observing streamers: Success carries the flow of active-streamer sets, and Failed
 * carries an error message that may be null.
 */
package com.zendevia.player.pager.livestreamplayer.internal.live.streamer.domain

import com.zendevia.common.livestream.LivestreamStreamer
import kotlinx.coroutines.flow.Flow

internal sealed interface ObserveStreamersResult {
    data class Success(
        val activeStreamersFlow: Flow<Set<LivestreamStreamer>>
    ) : ObserveStreamersResult

    data class Failed(
        val errorMessage: String?
    ) : ObserveStreamersResult
}
