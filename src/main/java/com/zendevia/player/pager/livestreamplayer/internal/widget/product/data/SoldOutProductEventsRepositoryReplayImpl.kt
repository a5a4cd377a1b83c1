/*
 * Builds the sold-out event stream for replays from the replay actions repository. A new replay
 * action becomes a single disabled or enabled event, and every other action type is dropped. A
 * reset event does not replay actions one by one. Instead, it rebuilds the whole set of
 * still-disabled products from its previousData list and emits them as one reset. All helpers sit
 * in the companion object and keep no state, so each conversion depends only on its input.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.product.data

import com.zendevia.channelconn.LivestreamEntity
import com.zendevia.common.livestream.LivestreamProduct
import com.zendevia.player.pager.livestreamplayer.internal.replay.data.actions.LivestreamReplayAction
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.ReplayEvent
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.actions.LivestreamReplayActionsRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.product.domain.SoldOutProductEventsRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.product.domain.model.SoldOutProductEvent
import com.zendevia.player.pager.livestreamplayer.internal.widget.product.domain.model.SoldOutProductEvent.Reset
import com.zendevia.player.pager.livestreamplayer.internal.widget.product.domain.model.SoldOutProductEvent.SingleProduct
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.mapNotNull

internal class SoldOutProductEventsRepositoryReplayImpl constructor(
    private val livestreamReplayActionsRepository: LivestreamReplayActionsRepository
) : SoldOutProductEventsRepository {

    override val soldOutProductEventFlow: Flow<SoldOutProductEvent> =
        livestreamReplayActionsRepository.actionsFlow
            .mapNotNull(::toDisableProductEvent)

    companion object {

        private fun toDisableProductEvent(
            event: ReplayEvent<out LivestreamReplayAction>
        ): SoldOutProductEvent? {
            // NewEvent carries one action, while ResetEvent carries the list of actions that came
            // before it.
            return when (event) {
                is ReplayEvent.NewEvent -> toDisableSingleProductEvent(event.data)
                is ReplayEvent.ResetEvent -> {
                    val products = lastDisableProducts(actions = event.previousData)
                    Reset(products)
                }
            }
        }

        private fun toDisableSingleProductEvent(
            action: LivestreamReplayAction
        ): SingleProduct? = when (action) {
            is LivestreamReplayAction.DisableEntity ->
                action.entity.toProduct()?.let(SingleProduct::Disabled)

            is LivestreamReplayAction.EnableEntity ->
                action.entity.toProduct()?.let(SingleProduct::Enabled)

            else -> null
        }

        // A product stays disabled unless its enable action comes after its disable action.
        private fun lastDisableProducts(actions: List<LivestreamReplayAction>): List<LivestreamProduct> {
            // Non-product and non-enable/disable actions are discarded first. groupBy then keeps
            // each product's actions in their original order, and the groups appear in the order
            // each product was first seen, which sets the order of the result.
            return actions.mapNotNull(::toDisableSingleProductEvent)
                .groupBy { it.product.id }
                .let { productActionsById ->
                    buildList {
                        for (productActions in productActionsById.values) {
                            // Only the last disable and the last enable in each group are
                            // compared. Earlier repeats do not change the outcome.
                            val disableAction = productActions.filterIsInstance<SingleProduct.Disabled>().lastOrNull()
                            val enableAction = productActions.filterIsInstance<SingleProduct.Enabled>().lastOrNull()
                            // lastIndexOf finds the position of that last action within the group,
                            // and -1 stands for "never happened".
                            val disableIndex = disableAction?.let(productActions::lastIndexOf) ?: -1
                            val enableIndex = enableAction?.let(productActions::lastIndexOf) ?: -1
                            // Example: A gets Disable, Enable, Disable, giving enableIndex 1 and
                            // disableIndex 2, so A is added. B gets Disable, Enable, giving 1 and
                            // 0, so B is left out. A group with only an Enable gives 0 and -1, so
                            // it is left out. Since every group holds at least one action, both
                            // indices are never -1 together.
                            if (enableIndex <= disableIndex) {
                                // When the condition holds, the group contains a disable, so this
                                // adds exactly one product per group.
                                addAll(disableAction?.product?.let(::listOf).orEmpty())
                            }
                        }
                    }
                }
        }

        // Matches the live converter: only product entities become products, keeping just the id.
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
}
