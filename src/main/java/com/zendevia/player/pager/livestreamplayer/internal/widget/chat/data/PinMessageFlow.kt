/*
 * A cold Flow of PinMessage: each collect call collects the source again through a new
 * PinMessageCollector, which holds the repository used to map every event.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.chat.data

import com.zendevia.channelconn.pinmessage.LivestreamPinMessageEvent
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain.PinMessage
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class PinMessageFlow(
    private val source: Flow<LivestreamPinMessageEvent>,
    private val repository: ChatMessagesRepositoryLiveImpl,
) : Flow<PinMessage> {
    override suspend fun collect(collector: FlowCollector<PinMessage>) {
        source.collect(PinMessageCollector(collector, repository))
    }
}
