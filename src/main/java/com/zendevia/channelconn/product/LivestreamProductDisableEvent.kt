/*
 * Sealed events for enabling or disabling products; ResetEvent carries a whole list of disabled
 * entities instead of one.
 */
package com.zendevia.channelconn.product

import com.zendevia.channelconn.LivestreamEntity

sealed interface LivestreamProductDisableEvent {

    sealed interface SingleEvent : LivestreamProductDisableEvent {

        /**
         * Shared by both subtypes, so callers read it without matching the case.
         */
        val productEntity: LivestreamEntity.ProductEntity

        data class Enabled(override val productEntity: LivestreamEntity.ProductEntity) :
            SingleEvent

        data class Disabled(override val productEntity: LivestreamEntity.ProductEntity) :
            SingleEvent
    }

    data class ResetEvent(val disabledProductEntities: List<LivestreamEntity.ProductEntity>) :
        LivestreamProductDisableEvent
}
