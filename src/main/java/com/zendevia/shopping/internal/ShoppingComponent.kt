/*
 * Acts as the single Shopping instance. Host setters store listeners in plain properties or push
 * values into state flows, which the shopping views read or collect. Dismiss and open-cart
 * requests go out as events through SingleEventFlow instead of being held as state. trackPurchase
 * is the only call that reaches outside the component, turning a purchase into a tracking event.
 */
package com.zendevia.shopping.internal

import com.zendevia.datatracking.EventTracker
import com.zendevia.datatracking.TrackingEvent
import com.zendevia.shopping.EmbeddedCartFactory
import com.zendevia.shopping.Shopping
import com.zendevia.shopping.ShoppingViewOptions
import com.zendevia.utility.SingleEventFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * The SDK's [Shopping]: keeps what the host app set (listeners, options, cart behaviour, cart
 * size, CTA status) for the shopping views to read, and passes its requests (dismiss, open cart)
 * on to them.
 */
internal class ShoppingComponent(private val eventTracker: EventTracker) : Shopping {

    /**
     * The shopping views can read each listener, but only the matching set method can change it.
     * Each starts null, and a later set replaces the earlier listener.
     */
    var onCtaButtonClickListener: Shopping.OnCtaButtonClickListener? = null
        private set
    var onProductCardClickListener: Shopping.OnProductCardClickListener? = null
        private set
    var onProductLinkClickListener: Shopping.OnProductLinkClickListener? = null
        private set
    var onProductHydrationListener: Shopping.OnProductHydrationListener? = null
        private set
    var onCartClickListener: Shopping.OnCartClickListener? = null
        private set
    var onShoppingErrorListener: Shopping.OnShoppingErrorListener? = null
        private set
    var embeddedCartFactory: EmbeddedCartFactory? = null
        private set

    /**
     * Starts as NoCart until the host calls setShoppingCartBehaviour. Collectors see only the
     * latest value.
     */
    private val _cartBehaviour = MutableStateFlow<Shopping.CartBehaviour>(Shopping.CartBehaviour.NoCart)
    val cartBehaviour: StateFlow<Shopping.CartBehaviour> = _cartBehaviour

    /**
     * Defaults to ShoppingViewOptions() until setShoppingViewOptions replaces it.
     */
    private val _viewOptions = MutableStateFlow(ShoppingViewOptions())
    val viewOptions: StateFlow<ShoppingViewOptions> = _viewOptions

    /**
     * Null means the host has not set a status yet.
     */
    private val _ctaButtonStatus = MutableStateFlow<Shopping.CtaButtonStatus?>(null)
    val ctaButtonStatus: StateFlow<Shopping.CtaButtonStatus?> = _ctaButtonStatus

    /**
     * Backs numberOfItemsInCart, so the property and the flow always agree; it starts at 0.
     */
    private val _cartItemsCount = MutableStateFlow(0)
    val cartItemsCount: StateFlow<Int> = _cartItemsCount

    /**
     * Emits when the host asks the shopping views to close.
     */
    val dismissRequests = SingleEventFlow<Unit>()

    /**
     * Emits when the host asks the shopping views to show the cart.
     */
    val openCartRequests = SingleEventFlow<Unit>()

    /**
     * Any value is stored as given. StateFlow skips emitting when the new count equals the current
     * one, so setting 3 twice notifies collectors once.
     */
    override var numberOfItemsInCart: Int
        get() = _cartItemsCount.value
        set(value) {
            _cartItemsCount.value = value
        }

    override fun dismiss() {
        // tryEmit does not suspend, so dismiss can be called from plain host code outside
        // coroutines.
        dismissRequests.tryEmit(Unit)
    }

    override fun setOnCtaButtonClicked(onCtaButtonClickListener: Shopping.OnCtaButtonClickListener) {
        this.onCtaButtonClickListener = onCtaButtonClickListener
    }

    override fun setCtaButtonStatus(ctaButtonStatus: Shopping.CtaButtonStatus) {
        // Once set, the status cannot go back to null through this class.
        _ctaButtonStatus.value = ctaButtonStatus
    }

    override fun setOnProductCardClickListener(onProductCardClickListener: Shopping.OnProductCardClickListener) {
        this.onProductCardClickListener = onProductCardClickListener
    }

    override fun setOnProductLinkClickListener(onProductLinkClickListener: Shopping.OnProductLinkClickListener) {
        this.onProductLinkClickListener = onProductLinkClickListener
    }

    override fun setOnProductHydrationListener(onProductHydrationListener: Shopping.OnProductHydrationListener) {
        this.onProductHydrationListener = onProductHydrationListener
    }

    override fun setShoppingCartBehaviour(shoppingCartBehaviour: Shopping.CartBehaviour) {
        // An equal behaviour set again is not re-emitted, because StateFlow compares values.
        _cartBehaviour.value = shoppingCartBehaviour
    }

    override fun setOnCartClickListener(onCartClickListener: Shopping.OnCartClickListener) {
        this.onCartClickListener = onCartClickListener
    }

    override fun setShoppingViewOptions(shoppingViewOptions: ShoppingViewOptions) {
        _viewOptions.value = shoppingViewOptions
    }

    /**
     * The product id is sent as the order id; a coupon travels with the custom parameters.
     */
    override fun trackPurchase(
        productId: String,
        price: Double?,
        currency: String?,
        coupon: String?,
        customParams: Map<String, String>,
    ) {
        // For example, coupon "SAVE10" with {"src":"ad"} gives {"src":"ad","coupon":"SAVE10"}. A
        // "coupon" key already in customParams is overwritten. Without a coupon, the map is passed
        // unchanged.
        val additionalInfo = if (coupon != null) customParams + (COUPON_KEY to coupon) else customParams
        // countryCode is sent as null. Because the product id is the orderId, buying the same
        // product twice gives two events with the same order id.
        eventTracker.track(
            TrackingEvent.VisitorEvent.TrackPurchaseEvent(
                orderId = productId,
                value = price,
                currencyCode = currency,
                countryCode = null,
                additionalInfo = additionalInfo,
            )
        )
    }

    override fun setOnShoppingErrorListener(onShoppingErrorListener: Shopping.OnShoppingErrorListener) {
        this.onShoppingErrorListener = onShoppingErrorListener
    }

    override fun setEmbeddedCartFactory(embeddedCartFactory: EmbeddedCartFactory) {
        this.embeddedCartFactory = embeddedCartFactory
    }

    override fun openShoppingCart() {
        // Takes the same one-shot path as dismiss, but on its own flow, so collectors can tell the
        // two requests apart.
        openCartRequests.tryEmit(Unit)
    }

    private companion object {
        /**
         * Key in additionalInfo under which trackPurchase sends the coupon.
         */
        const val COUPON_KEY = "coupon"
    }
}
