package com.zendevia.shopping.internal.shared

import com.zendevia.common.feed.FeedElement
import com.zendevia.common.product.Product
import com.zendevia.common.product.ProductUnit
import com.zendevia.datatracking.FeedResourceInfoProvider
import com.zendevia.datatracking.TrackingEvent.VisitorEvent.Shopping.EventTrackingDrawerState
import com.zendevia.datatracking.TrackingEvent.VisitorEvent.Shopping.ProductPayload
import com.zendevia.shopping.ShoppingEvent
import com.zendevia.shopping.internal.PriceRangeFormatter
import com.zendevia.shopping.internal.ProductHydrator
import com.zendevia.shopping.internal.ShoppingComponent
import com.zendevia.shopping.view.ProductKeyMoment
import com.zendevia.utility.SingleEventFlow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * The pages of the shopping sheet, in pager order.
 */
internal enum class SharedScreen {
    PRODUCT_LIST,
    PRODUCT_DETAILS,
    PRODUCT_OPTIONS,
    CART
}

/**
 * Requests from the shopping views that are not tracked as shopping events.
 */
internal sealed interface SharedEvent

/**
 * Back was pressed with no earlier page to return to: the sheet closes.
 */
internal object NavigateBackEvent : SharedEvent

internal object ProductDetailsShownEvent : SharedEvent

internal data class ProductListState(
    val products: List<Product>,
    val soldOutProductIds: Set<String> = emptySet(),
    val productKeyMoments: List<ProductKeyMoment> = emptyList()
)

/**
 * The product shown in the details page, its chosen unit, and the option whose values the options
 * page lists.
 */
internal data class ProductDetailsState(
    val product: Product,
    val selectedUnit: ProductUnit?,
    val optionName: String? = null
)

/**
 * The pages the user went through, most recent last.
 */
internal class BackStack : ArrayList<BackStack.Entry>() {
    data class Entry(val id: SharedScreen)

    var current: SharedScreen? = null

    /**
     * Drops the entries at the top that are the page already shown.
     */
    fun trim() {
        while (isNotEmpty() && last().id == current) {
            removeAt(lastIndex)
        }
    }
}

/**
 * State shared by the shopping sheet and its pages for one video page: the products, the product
 * shown, the page shown and the way back, and the shopping events to track.
 */
internal class SharedViewModel(
    val shoppingComponent: ShoppingComponent,
    feedResourceInfoProvider: FeedResourceInfoProvider
) {
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    lateinit var feedElement: FeedElement
        private set

    val sourceId: String? = feedResourceInfoProvider.channelId
    val sourceType: String = feedResourceInfoProvider.feedType

    var hydrator: ProductHydrator? = null

    val backStack = BackStack()

    private val _productListStateFlow = MutableStateFlow<ProductListState?>(null)
    val productListStateFlow: StateFlow<ProductListState?> = _productListStateFlow

    private val _productDetailsStateFlow = MutableStateFlow<ProductDetailsState?>(null)
    val productDetailsStateFlow: StateFlow<ProductDetailsState?> = _productDetailsStateFlow

    private val _screenFlow = MutableStateFlow(SharedScreen.PRODUCT_LIST)
    val screenFlow: StateFlow<SharedScreen> = _screenFlow

    private val _shoppingEventFlow = MutableSharedFlow<ShoppingEvent>(extraBufferCapacity = EVENT_BUFFER)
    val shoppingEventFlow: SharedFlow<ShoppingEvent> = _shoppingEventFlow

    /**
     * Emits when the sheet is to close.
     */
    val closeRequests = SingleEventFlow<Unit>()

    /**
     * Emits the product whose card was tapped, for the sheet to open on it.
     */
    val productCardClicks = SingleEventFlow<Product>()

    fun performBindContentToView(
        feedElement: FeedElement,
        products: List<Product>,
        productKeyMoments: List<ProductKeyMoment>,
    ) {
        this.feedElement = feedElement
        _productListStateFlow.value = ProductListState(products, productKeyMoments = productKeyMoments)
        products.firstOrNull()?.let { _shoppingEventFlow.tryEmit(ShoppingEvent.ProductListImpression(it.toPayload())) }
    }

    fun updateProducts(products: List<Product>) {
        _productListStateFlow.value = _productListStateFlow.value?.copy(products = products) ?: ProductListState(products)
        // The product shown in the details page is replaced by its updated version.
        _productDetailsStateFlow.value?.let { details ->
            products.firstOrNull { it.internalId == details.product.internalId }?.let { updateProductDetails(it) }
        }
    }

    fun toggleProductSoldOut(internalId: String, productSoldOut: Boolean) {
        val state = _productListStateFlow.value ?: return
        val soldOut = if (productSoldOut) state.soldOutProductIds + internalId else state.soldOutProductIds - internalId
        _productListStateFlow.value = state.copy(soldOutProductIds = soldOut)
    }

    fun updateProductDetails(product: Product) {
        val previous = _productDetailsStateFlow.value?.takeIf { it.product.internalId == product.internalId }
        val unit = product.units.firstOrNull { it.internalId == previous?.selectedUnit?.internalId } ?: product.units.firstOrNull()
        _productDetailsStateFlow.value = ProductDetailsState(product, unit, previous?.optionName)
    }

    fun isSoldOut(product: Product): Boolean =
        product.isAvailable == false || _productListStateFlow.value?.soldOutProductIds?.contains(product.internalId) == true

    /**
     * Shows a page. Going to the page at the top of the back stack goes back to it; otherwise the
     * page shown is kept to come back to, unless addToBackStack is false.
     */
    fun navigateTo(screen: SharedScreen, addToBackStack: Boolean = true) {
        val current = backStack.current
        if (backStack.lastOrNull()?.id == screen) {
            backStack.removeAt(backStack.lastIndex)
        } else if (addToBackStack && current != null && current != screen) {
            backStack.add(BackStack.Entry(current))
        }
        backStack.current = screen
        _screenFlow.value = screen
    }

    /**
     * Goes to the page before, or closes the sheet when there is none.
     */
    fun navigateBack() {
        backStack.trim()
        if (backStack.isEmpty()) {
            onEvent(NavigateBackEvent)
        } else {
            navigateTo(backStack.last().id)
        }
    }

    fun onEvent(event: ShoppingEvent) {
        if (event == ShoppingEvent.ClickShoppingBag) {
            backStack.clear()
            navigateTo(SharedScreen.PRODUCT_LIST, false)
        }
        _shoppingEventFlow.tryEmit(event)
    }

    fun onEvent(event: SharedEvent) {
        when (event) {
            NavigateBackEvent -> closeRequests.tryEmit(Unit)
            ProductDetailsShownEvent -> Unit
        }
    }

    /**
     * A product chosen in the product list: its details page is shown.
     */
    fun onProductClicked(product: Product) {
        updateProductDetails(product)
        navigateTo(SharedScreen.PRODUCT_DETAILS)
    }

    /**
     * A product card tapped under the video: the host app hears of it, and the sheet opens on the
     * product.
     */
    fun onProductCardClicked(product: Product) {
        val unit = product.units.firstOrNull()
        shoppingComponent.onProductCardClickListener?.onProductCardClick(
            productId = product.id ?: product.internalId,
            unitUrl = unit?.url.orEmpty(),
            url = unit?.url,
            videoInfo = PriceRangeFormatter.formatPriceRange(feedElement, sourceId, sourceType),
        )
        _shoppingEventFlow.tryEmit(ShoppingEvent.ClickProductCart(productPayload = product.toPayload(unit)))
        productCardClicks.tryEmit(product)
    }

    fun selectOption(optionName: String) {
        val details = _productDetailsStateFlow.value ?: return
        _productDetailsStateFlow.value = details.copy(optionName = optionName)
        navigateTo(SharedScreen.PRODUCT_OPTIONS)
    }

    /**
     * Chooses the first unit whose option of the current name has this value, and goes back to the
     * details page.
     */
    fun selectOptionValue(value: String) {
        val details = _productDetailsStateFlow.value ?: return
        val unit = details.product.units.firstOrNull { unit ->
            unit.options.any { it.name == details.optionName && it.value == value }
        } ?: details.selectedUnit
        _productDetailsStateFlow.value = details.copy(selectedUnit = unit)
        navigateBack()
    }

    /**
     * Chooses the first unit in this colour, staying on the details page.
     */
    fun selectColor(optionName: String, value: String) {
        val details = _productDetailsStateFlow.value ?: return
        val unit = details.product.units.firstOrNull { unit ->
            unit.options.any { it.name == optionName && it.value == value }
        } ?: return
        _productDetailsStateFlow.value = details.copy(selectedUnit = unit)
    }

    fun drawerState(): EventTrackingDrawerState = EventTrackingDrawerState.FULL

    fun release() {
        scope.coroutineContext.cancelChildren()
    }

    companion object {
        private const val EVENT_BUFFER = 16

        fun Product.toPayload(unit: ProductUnit? = units.firstOrNull()): ProductPayload = ProductPayload(
            productId = internalId,
            productName = name,
            unitId = unit?.internalId.orEmpty(),
            unitAmount = unit?.price?.amount ?: 0.0,
            currencyCode = unit?.price?.currencyCode?.name ?: currency,
            quantity = "1",
            variantOptions = unit?.options?.associate { it.name to it.value }.orEmpty(),
        )
    }
}
