/*
 * Converts live product disable/enable events into sold-out events. Each incoming event is matched
 * by its type: a single disable or enable becomes a matching single-product event, and a reset
 * becomes a reset carrying a list of products. Entities that are not product entities are turned
 * into null. For single events, that null is filtered out of the flow. For resets, non-product
 * entities are simply left out of the list.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.product.data

import com.zendevia.channelconn.LivestreamEntity
import com.zendevia.channelconn.product.LivestreamProductDataSource
import com.zendevia.channelconn.product.LivestreamProductDisableEvent
import com.zendevia.common.livestream.LivestreamProduct
import com.zendevia.player.pager.livestreamplayer.internal.widget.product.domain.SoldOutProductEventsRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.product.domain.model.SoldOutProductEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.mapNotNull

class SoldOutProductEventsRepositoryLiveImpl constructor(
    livestreamProductDataSource: LivestreamProductDataSource
) : SoldOutProductEventsRepository {

    /**
     * The mapping runs only as a collector collects this flow, and a null from the converter means
     * that upstream event produces no emission at all.
     */
    override val soldOutProductEventFlow: Flow<SoldOutProductEvent> =
        livestreamProductDataSource.productDisableEventFlow.mapNotNull(::toDisableProductEvent)

    private fun toDisableProductEvent(
        event: LivestreamProductDisableEvent
    ): SoldOutProductEvent? {
        return when (event) {
            is LivestreamProductDisableEvent.SingleEvent.Disabled -> toProductSingleDisableEvent(event)
            is LivestreamProductDisableEvent.SingleEvent.Enabled -> toProductSingleEnableEvent(event)
            is LivestreamProductDisableEvent.ResetEvent -> toProductResetEvent(event)
        }
    }

    /**
     * A reset is emitted even when none of its entities is a product; it then carries an empty
     * list.
     */
    private fun toProductResetEvent(event: LivestreamProductDisableEvent.ResetEvent): SoldOutProductEvent.Reset {
        return event.disabledProductEntities
            .mapNotNull { it.toProduct() }
            .let(SoldOutProductEvent::Reset)
    }

    private fun toProductSingleDisableEvent(event: LivestreamProductDisableEvent.SingleEvent.Disabled): SoldOutProductEvent.SingleProduct.Disabled? {
        return event.productEntity
            .toProduct()
            ?.let(SoldOutProductEvent.SingleProduct::Disabled)
    }

    private fun toProductSingleEnableEvent(event: LivestreamProductDisableEvent.SingleEvent.Enabled): SoldOutProductEvent.SingleProduct.Enabled? {
        return event.productEntity
            .toProduct()
            ?.let(SoldOutProductEvent.SingleProduct::Enabled)
    }

    /**
     * Only the id is carried over into the product.
     */
    private fun LivestreamEntity.toProduct(): LivestreamProduct? {
        return if (this is LivestreamEntity.ProductEntity) {
            LivestreamProduct(
                id = id
            )
        } else {
            null
        }
    }

}
