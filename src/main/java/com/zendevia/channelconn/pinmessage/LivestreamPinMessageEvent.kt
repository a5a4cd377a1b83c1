/*
 * Describes pin changes as a pinned text, an unpin, or a reset.
 */
package com.zendevia.channelconn.pinmessage

public sealed interface LivestreamPinMessageEvent {
    public sealed interface PinMessageEvent : LivestreamPinMessageEvent {
        public data class Pinned(val text: String) : PinMessageEvent
        public object Unpinned : PinMessageEvent
    }

    /**
     * A reset carries one PinMessageEvent, not a history of them.
     */
    public data class ResetEvent(val messageEvent: PinMessageEvent) : LivestreamPinMessageEvent
}
