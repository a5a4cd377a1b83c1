/*
 * Turns the live data source's product highlight events into domain highlight events and exposes
 * them as a flow. The flow is built once, at construction, from a private Flow and FlowCollector
 * pair. Each upstream value goes through toHighlightProductEvent, and only non-null results are
 * emitted. Entities that are not products are dropped from every event. A highlight that yields no
 * product becomes an empty Reset, while an unhighlight that yields none maps to null and is
 * skipped.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.product.data

import com.zendevia.channelconn.LivestreamEntity
import com.zendevia.channelconn.product.LivestreamProductDataSource
import com.zendevia.channelconn.product.LivestreamProductHighlightEvent
import com.zendevia.common.livestream.LivestreamProduct
import com.zendevia.player.pager.livestreamplayer.internal.widget.product.domain.HighlightProductEventsRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.product.domain.model.HighlightProductEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class HighlightProductEventsRepositoryLiveImpl(
    livestreamProductDataSource: LivestreamProductDataSource,
) : HighlightProductEventsRepository {

    /**
     * Each collection of this flow collects the data source again with a new collector, so mapping
     * runs once per subscriber and emitted events keep the order of the source.
     */
    override val highlightProductEventsFlow: Flow<HighlightProductEvent> = livestreamProductDataSource.productHighlightEventFlow.mappedNotNull(this)

    /**
     * The when has no else branch, so it covers all five event kinds. Only the two unhighlight
     * branches can return null, and the collector below never forwards a null.
     */
    internal fun toHighlightProductEvent(event: LivestreamProductHighlightEvent): HighlightProductEvent? {
        return when (event) {
            is LivestreamProductHighlightEvent.SingleEvent.Highlighted -> {
                toSingleHighlightEvent(event)
            }

            is LivestreamProductHighlightEvent.SingleEvent.UnHighlighted -> {
                toSingleUnHighlightEvent(event)
            }

            is LivestreamProductHighlightEvent.MultiEvent.Highlighted -> {
                toMultipleHighlightEvent(event)
            }

            is LivestreamProductHighlightEvent.MultiEvent.UnHighlighted -> {
                toMultipleUnHighlightEvent(event)
            }

            is LivestreamProductHighlightEvent.ResetEvent -> {
                toProductResetEvent(event)
            }
        }
    }

    /**
     * When the entity is not a product, a Reset with an empty list is returned instead of dropping
     * the event, so a highlight always produces a downstream event.
     */
    private fun toSingleHighlightEvent(
        event: LivestreamProductHighlightEvent.SingleEvent.Highlighted,
    ): HighlightProductEvent {
        val product = event.productEntity.toProduct()
        return product?.let { HighlightProductEvent.SingleProduct.Highlighted(product) }
            ?: HighlightProductEvent.Reset(listOf())
    }

    private fun toSingleUnHighlightEvent(
        event: LivestreamProductHighlightEvent.SingleEvent.UnHighlighted,
    ): HighlightProductEvent.SingleProduct.UnHighlighted? {
        val product = event.productEntity.toProduct() ?: return null
        return HighlightProductEvent.SingleProduct.UnHighlighted(product)
    }

    /**
     * For example, three entities of which one is a product give a Highlighted event with that one
     * product, and zero products give an empty Reset.
     */
    private fun toMultipleHighlightEvent(
        event: LivestreamProductHighlightEvent.MultiEvent.Highlighted,
    ): HighlightProductEvent {
        val products = event.productEntities.mapNotNull { it.toProduct() }
        return products.takeIf { it.isNotEmpty() }
            ?.let { HighlightProductEvent.MultipleProduct.Highlighted(it) }
            ?: HighlightProductEvent.Reset(listOf())
    }

    /**
     * Unlike the highlight case, an event with no product entities maps to null and is not
     * emitted.
     */
    private fun toMultipleUnHighlightEvent(
        event: LivestreamProductHighlightEvent.MultiEvent.UnHighlighted,
    ): HighlightProductEvent.MultipleProduct.UnHighlighted? {
        val products = event.productEntities
            .mapNotNull { it.toProduct() }
        return products.takeIf { it.isNotEmpty() }?.let {
            HighlightProductEvent.MultipleProduct.UnHighlighted(
                products,
            )
        }
    }

    /**
     * Only product entities from the highlighted list are kept, so a Reset may carry fewer
     * products than the source event, or none.
     */
    private fun toProductResetEvent(event: LivestreamProductHighlightEvent.ResetEvent): HighlightProductEvent.Reset {
        val rActions: List<LivestreamProduct> = event.highlightedProductEntities.mapNotNull {
            it.toProduct()
        }
        return HighlightProductEvent.Reset(rActions)
    }

    /**
     * Only a ProductEntity converts, and the product keeps just its id.
     */
    private fun LivestreamEntity.toProduct(): LivestreamProduct? = when (this) {
        is LivestreamEntity.ProductEntity -> LivestreamProduct(id)
        else -> {
            null
        }
    }

    // Maps upstream events and drops those that map to null.
    private class LiveMappedNotNullFlow(
        private val source: Flow<LivestreamProductHighlightEvent>,
        private val repository: HighlightProductEventsRepositoryLiveImpl,
    ) : Flow<HighlightProductEvent> {
        override suspend fun collect(collector: FlowCollector<HighlightProductEvent>) {
            source.collect(
                LiveMappedNotNullCollector(collector, repository),
            )
        }
    }

    /**
     * The unchecked cast holds because only LiveMappedNotNullFlow creates this collector, over a
     * Flow<LivestreamProductHighlightEvent>.
     */
    private class LiveMappedNotNullCollector<T>(
        private val downstream: FlowCollector<HighlightProductEvent>,
        private val repository: HighlightProductEventsRepositoryLiveImpl,
    ) : FlowCollector<T> {
        override suspend fun emit(value: T) {
            val mappedValue: HighlightProductEvent? = repository.toHighlightProductEvent(value as LivestreamProductHighlightEvent)
            if (mappedValue != null) {
                downstream.emit(mappedValue)
            }
        }
    }

    private fun Flow<LivestreamProductHighlightEvent>.mappedNotNull(
        repository: HighlightProductEventsRepositoryLiveImpl,
    ): Flow<HighlightProductEvent> {
        return LiveMappedNotNullFlow(this, repository)
    }
}
