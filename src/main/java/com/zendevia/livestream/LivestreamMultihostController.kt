/*
 * Takes the set of active streamers and exposes a transcription string as a StateFlow.
 */
package com.zendevia.livestream

import com.zendevia.common.livestream.LivestreamStreamer
import kotlinx.coroutines.flow.StateFlow

interface LivestreamMultihostController {

    val transcriptionStringState: StateFlow<String>

    fun updateActiveStreamers(streamers: Set<LivestreamStreamer>)
}
