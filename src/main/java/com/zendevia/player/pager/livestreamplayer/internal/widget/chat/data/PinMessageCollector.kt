/*
 * Turns each LivestreamPinMessageEvent into a PinMessage through the repository's mapToPinMessage
 * and emits it downstream in arrival order. PinMessageFlow creates one of these for each
 * collection.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.chat.data

import com.zendevia.channelconn.pinmessage.LivestreamPinMessageEvent
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain.PinMessage
import kotlinx.coroutines.flow.FlowCollector

internal class PinMessageCollector(
    private val collector: FlowCollector<PinMessage>,
    private val repository: ChatMessagesRepositoryLiveImpl,
) : FlowCollector<LivestreamPinMessageEvent> {

    override suspend fun emit(value: LivestreamPinMessageEvent) {
        val event = repository.mapToPinMessage(value)
        collector.emit(event)
    }
}
