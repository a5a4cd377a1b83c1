/*
 * Keeps the set of products highlighted during one livestream in a UI state flow, driven by two
 * event streams. Init starts both collectors in viewModelScope: one replaces the local product
 * list when the optional update repository emits, and the other applies highlight events to the
 * highlighted set. Event product ids are matched against the current list, so unknown ids are
 * dropped. Clicking a highlighted item emits a one-time action that carries its product.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.product.presentation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zendevia.common.feed.Livestream
import com.zendevia.common.livestream.LivestreamProduct
import com.zendevia.common.product.Product
import com.zendevia.player.common.BasicFeedElementRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.product.domain.HighlightProductEventsRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.product.domain.UpdateProductEventsRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.product.domain.model.HighlightProductEvent
import com.zendevia.utility.SingleEventFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

/**
 * Construction throws IllegalArgumentException if the feed element is missing or is not a
 * Livestream. A null update repository keeps the product list fixed at the livestream's initial
 * products.
 */
internal class HighlightProductsViewModel(
    private val livestreamId: String,
    private val updateProductEventsRepository: UpdateProductEventsRepository?,
    private val highlightProductEventsRepository: HighlightProductEventsRepository,
    feedElementRepository: BasicFeedElementRepository,
) : ViewModel() {

    private val livestream: Livestream = requireNotNull(feedElementRepository.getFeedElementById(livestreamId) as? Livestream) {
        "Livestream with id $livestreamId not found"
    }
    /**
     * This list is replaced as a whole by update events, and every highlight handler resolves ids
     * against the list that is current when its event arrives.
     */
    private var products: List<Product> = livestream.products

    private val _uiState = MutableStateFlow(HighlightProductsState())
    val uiState: StateFlow<HighlightProductsState> get() = _uiState

    private val _actions = SingleEventFlow<UiAction>()
    val actions: SharedFlow<UiAction> get() = _actions

    init {
        observeUpdateProductsEvents()
        observeHighlightEvents()
    }

    private fun observeHighlightEvents() {
        // distinctUntilChanged drops consecutive equal events, so a repeated identical event
        // leaves state untouched, and any other event kind is ignored.
        highlightProductEventsRepository
            .highlightProductEventsFlow
            .distinctUntilChanged()
            .onEach { event ->
                when (event) {
                    is HighlightProductEvent.SingleProduct.Highlighted -> handleSingleHighlight(event.product)
                    is HighlightProductEvent.SingleProduct.UnHighlighted -> handleSingleUnHighlight(event.product)
                    is HighlightProductEvent.MultipleProduct.Highlighted -> handleMultipleHighlight(event.products)
                    is HighlightProductEvent.MultipleProduct.UnHighlighted -> handleMultipleUnHighlight(event.products)
                    is HighlightProductEvent.Reset -> handleReset(event)
                    else -> Unit
                }
            }
            .launchIn(viewModelScope)
    }

    /**
     * Replaces the set with exactly the reset's known products: reset ids [A, X] with products [A,
     * B] give {A}, and an empty reset clears the set.
     */
    private fun handleReset(reset: HighlightProductEvent.Reset) {
        val highlightedItems = reset
            .highlightProducts.map { it.id }
            .let { productIds -> products.filter { productIds.contains(it.internalId) } }
            .map { it.toHighlightedItem() }
            .toSet()
        updateScreenState(uiState.value.copy(highlightedItems = highlightedItems))
    }

    /**
     * Replaces the whole set with this one product instead of adding to it, and an unknown id
     * changes nothing.
     */
    private fun handleSingleHighlight(product: LivestreamProduct) {
        products.find { it.internalId == product.id }?.let { fwProduct ->
            updateScreenState(
                _uiState.value.copy(highlightedItems = setOf(fwProduct.toHighlightedItem()))
            )
        }
    }

    /**
     * Removal matches by id, because HighlightedItem equality ignores url and onClick.
     */
    private fun handleSingleUnHighlight(product: LivestreamProduct) {
        products.find { it.internalId == product.id }?.let { fwProduct ->
            updateScreenState(
                _uiState.value.copy(
                    highlightedItems = uiState.value.highlightedItems - fwProduct.toHighlightedItem()
                )
            )
        }
    }

    /**
     * Adds the matches to the existing set: {A} plus event [B, X], where X is unknown, gives {A,
     * B}. When nothing matches, no state is emitted.
     */
    private fun handleMultipleHighlight(products: List<LivestreamProduct>) {
        this.products
            .filter { fwProduct -> products.map { it.id }.contains(fwProduct.internalId) }
            .takeIf { it.isNotEmpty() }
            ?.run { map { it.toHighlightedItem() }.toSet() }
            ?.let { items ->
                updateScreenState(
                    _uiState.value.copy(
                        highlightedItems = _uiState.value.highlightedItems + items
                    )
                )
            }
    }

    /**
     * Mirrors handleMultipleHighlight, removing the matches by id and skipping the update when
     * none match.
     */
    private fun handleMultipleUnHighlight(products: List<LivestreamProduct>) {
        this.products
            .filter { fwProduct -> products.map { it.id }.contains(fwProduct.internalId) }
            .takeIf { it.isNotEmpty() }
            ?.run { map { it.toHighlightedItem() }.toSet() }
            ?.let { items ->
                updateScreenState(
                    _uiState.value.copy(
                        highlightedItems = _uiState.value.highlightedItems - items
                    )
                )
            }
    }

    private fun observeUpdateProductsEvents() {
        updateProductEventsRepository
            ?.updateProductsEventsFlow
            ?.distinctUntilChanged()
            ?.onEach { this.products = it }
            ?.launchIn(viewModelScope)
    }

    /**
     * Callers compute the new state before the launch, and because StateFlow compares values with
     * equals, an equal state does not notify collectors.
     */
    private fun updateScreenState(state: HighlightProductsState) {
        viewModelScope.launch { _uiState.emit(state) }
    }

    private fun sendScreenAction(action: UiAction) {
        viewModelScope.launch { _actions.emit(action) }
    }

    /**
     * The click handler captures the whole Product, so the emitted action carries the product and
     * not just its id; url is null when there is no main image.
     */
    private fun Product.toHighlightedItem(): HighlightedItem =
        HighlightedItem(
            id = internalId,
            url = getMainProductImage()?.url,
            onClick = { sendScreenAction(UiAction.OnProductClicked(this)) },
        )
}
