/*
 * Builds the highlight event flow for replay playback from the replay actions repository. A
 * NewEvent maps one replay action to a domain event. A ResetEvent replays all earlier actions to
 * work out which products are still highlighted, and emits a Reset that carries them. The flow
 * goes through ReplayMappedNotNullFlow and ReplayMappedNotNullCollector, which call
 * toHighlightProductEvent and skip null results.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.product.data

import com.zendevia.channelconn.LivestreamEntity
import com.zendevia.common.livestream.LivestreamProduct
import com.zendevia.player.pager.livestreamplayer.internal.replay.data.actions.LivestreamReplayAction
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.ReplayEvent
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.actions.LivestreamReplayActionsRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.product.domain.HighlightProductEventsRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.product.domain.model.HighlightProductEvent
import kotlinx.coroutines.flow.Flow

internal class HighlightProductEventsRepositoryReplayImpl(
    livestreamReplayActionsRepository: LivestreamReplayActionsRepository
) :
    HighlightProductEventsRepository {
    override val highlightProductEventsFlow: Flow<HighlightProductEvent> =
        livestreamReplayActionsRepository.actionsFlow.mapToProductEvents(this)

    /**
     * Actions that do not map are dropped, and the products are then tested in first-seen order.
     * For example, single highlights of A and then B give [B], because the second highlight sets
     * A's state to false. A multi highlight of [A, B] followed by an unhighlight of A also gives
     * [B].
     */
    private fun getHighlightedProducts(list: List<LivestreamReplayAction>): List<LivestreamProduct> =
        list.mapNotNull {
            mapToHighlightProductEvent(it)
        }.run {
            val uniqueProducts = getUniqueProducts(this)
            buildList {
                uniqueProducts.forEach { product ->
                    if (isHighlighted(product, this@run)) {
                        add(product)
                    }
                }
            }
        }


    /**
     * mutableSetOf keeps insertion order, so products come out in the order they first appear.
     * Reset events add no products, even though a Reset still affects isHighlighted.
     */
    private fun getUniqueProducts(list: List<HighlightProductEvent>): Set<LivestreamProduct> {
        val uniqueProducts = mutableSetOf<LivestreamProduct>()

        for (event in list) {
            when (event) {
                is HighlightProductEvent.MultipleProduct.Highlighted -> uniqueProducts.addAll(event.products)
                is HighlightProductEvent.MultipleProduct.UnHighlighted -> uniqueProducts.addAll(
                    event.products
                )

                is HighlightProductEvent.SingleProduct.Highlighted -> uniqueProducts.add(event.product)
                is HighlightProductEvent.SingleProduct.UnHighlighted -> uniqueProducts.add(
                    event.product
                )

                else -> continue
            }
        }
        return uniqueProducts
    }

    // Replays the events in order to find whether the product ends up highlighted.
    private fun isHighlighted(
        product: LivestreamProduct,
        list: List<HighlightProductEvent>
    ): Boolean {
        // Any highlight event overwrites the state, so a highlight that leaves out the product
        // sets it to false. An unhighlight clears the state only when it names the product. Any
        // Reset clears it and ignores the Reset's own product list.
        var hasProduct = false
        for (event in list) {
            when (event) {
                is HighlightProductEvent.MultipleProduct.Highlighted -> hasProduct = event.products.contains(product)
                is HighlightProductEvent.MultipleProduct.UnHighlighted -> {
                    if (event.products.contains(product)) {
                        hasProduct = false
                    }
                }

                is HighlightProductEvent.SingleProduct.Highlighted -> hasProduct = event.product == product
                is HighlightProductEvent.SingleProduct.UnHighlighted -> {
                    if (event.product == product) {
                        hasProduct = false
                    }
                }

                is HighlightProductEvent.Reset -> {
                    hasProduct = false
                }
            }
        }
        return hasProduct
    }

    /**
     * A highlight whose entity is not a product becomes an empty Reset, which clears earlier
     * highlights during replay. Unhighlights with no product, and any other action type, map to
     * null.
     */
    private fun mapToHighlightProductEvent(action: LivestreamReplayAction): HighlightProductEvent? {
        return when (action) {
            is LivestreamReplayAction.HighlightEntity -> {
                val product = action.entity.toProduct()
                product?.let { HighlightProductEvent.SingleProduct.Highlighted(product) }
                    ?: HighlightProductEvent.Reset(listOf())
            }

            is LivestreamReplayAction.MultiHighlightEntity -> {
                val products = action.entities
                    .mapNotNull { productEntity ->
                        productEntity.toProduct()
                    }
                products.takeIf { it.isNotEmpty() }
                    ?.let { HighlightProductEvent.MultipleProduct.Highlighted(products = it) }
                    ?: HighlightProductEvent.Reset(listOf())
            }

            is LivestreamReplayAction.UnhighlightEntity -> {
                val product = action.entity.toProduct()
                product?.let { HighlightProductEvent.SingleProduct.UnHighlighted(product) }
            }

            is LivestreamReplayAction.MultiUnhighlightEntity -> {
                val products = action.entities
                    .mapNotNull { productEntity ->
                        productEntity.toProduct()
                    }
                products.takeIf { it.isNotEmpty() }?.let { HighlightProductEvent.MultipleProduct.UnHighlighted(products = it) }
            }

            else -> null
        }
    }

    /**
     * A ResetEvent is rebuilt from previousData, so the emitted Reset lists the products that are
     * still highlighted after every earlier action.
     */
    internal fun toHighlightProductEvent(event: ReplayEvent<out LivestreamReplayAction>): HighlightProductEvent? {
        return when (event) {
            is ReplayEvent.NewEvent -> {
                mapToHighlightProductEvent(action = event.data)
            }

            is ReplayEvent.ResetEvent -> {
                HighlightProductEvent.Reset(
                    getHighlightedProducts(event.previousData)
                )
            }
        }
    }

    /**
     * Only a ProductEntity converts, and the product keeps just its id.
     */
    private fun LivestreamEntity.toProduct(): LivestreamProduct? = when (this) {
        is LivestreamEntity.ProductEntity -> LivestreamProduct(id)
        else -> null
    }

    /**
     * The repository is passed in so that the flow's collector can call toHighlightProductEvent
     * for each upstream value.
     */
    private fun Flow<ReplayEvent<out LivestreamReplayAction>>.mapToProductEvents(
        repository: HighlightProductEventsRepositoryReplayImpl
    ): Flow<HighlightProductEvent> {
        return ReplayMappedNotNullFlow(this, repository)
    }
}
