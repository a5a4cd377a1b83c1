/*
 * Sealed events for highlighting products: SingleEvent covers one ProductEntity, MultiEvent a
 * list, and ResetEvent lists the highlighted entities. Being sealed, a when over these types can
 * be exhaustive without an else branch.
 */
package com.zendevia.channelconn.product

import com.zendevia.channelconn.LivestreamEntity

sealed interface LivestreamProductHighlightEvent {

    sealed interface SingleEvent : LivestreamProductHighlightEvent {

        val productEntity: LivestreamEntity.ProductEntity

        data class Highlighted(override val productEntity: LivestreamEntity.ProductEntity) :
            SingleEvent

        data class UnHighlighted(override val productEntity: LivestreamEntity.ProductEntity) :
            SingleEvent
    }

    sealed interface MultiEvent : LivestreamProductHighlightEvent {

        /**
         * Shared by both MultiEvent cases, so callers read the list without matching which one it
         * is.
         */
        val productEntities: List<LivestreamEntity.ProductEntity>

        data class Highlighted(override val productEntities: List<LivestreamEntity.ProductEntity>) :
            MultiEvent

        data class UnHighlighted(override val productEntities: List<LivestreamEntity.ProductEntity>) :
            MultiEvent
    }

    data class ResetEvent(val highlightedProductEntities: List<LivestreamEntity.ProductEntity>) :
        LivestreamProductHighlightEvent
}
