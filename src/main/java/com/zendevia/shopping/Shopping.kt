package com.zendevia.shopping

import com.zendevia.analyticsevents.VideoInfo
import com.zendevia.common.product.Product
import com.zendevia.error.shopping.ShoppingError

/**
 * Shopping view configuration for the SDK. Listeners and options are set through the setters
 * below, and each setter takes a single non-null instance of its type. The cart options are
 * linked: OnCartClickListener is used with CartBehaviour.Callback, and EmbeddedCartFactory and
 * openShoppingCart fit an SDK cart behaviour.
 */
interface Shopping {
    /**
     * Allows to dismiss the shopping view
     */
    fun dismiss()

    /**
     * Allows to set an [OnCtaButtonClickListener] to Shopping View
     */
    fun setOnCtaButtonClicked(onCtaButtonClickListener: OnCtaButtonClickListener)

    /**
     * Allows a developer to set the status of the CTA Button
     *
     * @param ctaButtonStatus
     */
    fun setCtaButtonStatus(ctaButtonStatus: CtaButtonStatus)

    /**
     * Allows to set a [OnProductCardClickListener] to Shopping view
     */
    fun setOnProductCardClickListener(onProductCardClickListener: OnProductCardClickListener)

    /**
     * Allows to set a [OnProductLinkClickListener] to Shopping view
     */
    fun setOnProductLinkClickListener(onProductLinkClickListener: OnProductLinkClickListener)

    /**
     * Allows to set a [OnProductHydrationListener] to Shopping view
     */
    fun setOnProductHydrationListener(onProductHydrationListener: OnProductHydrationListener)

    /**
     * Allows setting of whether the shopping cart should be or not available
     *
     * @param shoppingCartBehaviour
     */
    fun setShoppingCartBehaviour(shoppingCartBehaviour: CartBehaviour)

    /**
     * Allows to set a [OnCartClickListener] to Shopping view
     */
    fun setOnCartClickListener(onCartClickListener: OnCartClickListener)

    /**
     * Allows to set options for the shopping view such as which button to display
     *
     * @param shoppingViewOptions
     */
    fun setShoppingViewOptions(shoppingViewOptions: ShoppingViewOptions)

    /**
     * Allows developers to track purchase events
     *
     * @param productId
     * @param price
     * @param currency
     * @param coupon
     * @param customParams
     */
    fun trackPurchase(
        productId: String,
        price: Double? = null,
        currency: String? = null,
        coupon: String? = null,
        customParams: Map<String, String> = mutableMapOf(),
    )

    /**
     * Allow to set error listener that invoke in certain error cases. Such as will be invoked when product is hydrating and was not found in
     * product list that was passed by user.
     *
     * @param onShoppingErrorListener
     */
    fun setOnShoppingErrorListener(onShoppingErrorListener: OnShoppingErrorListener)

    /**
     * Property to set number of cart items
     */
    var numberOfItemsInCart: Int

    /**
     * Allows to change embedded cart factory
     */
    fun setEmbeddedCartFactory(embeddedCartFactory: EmbeddedCartFactory)

    /**
     * Allows to open shopping cart view from code if SDK has onCartClick behaviour
     */
    fun openShoppingCart()

    /**
     * Allows to set a [OnProductLinkClickListener] to Shopping view
     */
    interface OnProductLinkClickListener {
        /**
         * To be invoked when a link is clicked.
         *
         * @param productId
         * @param unitUrl
         * @param url
         * @param videoInfo
         * @return should return true if developer wants to handle themselves opening the link.
         */
        fun onProductLinkClick(
            productId: String,
            unitUrl: String,
            url: String?,
            videoInfo: VideoInfo,
        ): Boolean
    }

    /**
     * Allows to set a [OnProductCardClickListener] to Shopping view
     */
    interface OnProductCardClickListener {
        /**
         * To be invoked when a product card is clicked.
         *
         * @param productId
         * @param unitUrl
         * @param url
         * @param videoInfo
         */
        fun onProductCardClick(
            productId: String,
            unitUrl: String,
            url: String?,
            videoInfo: VideoInfo,
        )
    }

    /**
     * Allows to set a [OnProductHydrationListener] to Shopping view
     */
    interface OnProductHydrationListener {
        /**
         * To be invoked by SDK in order to hydrate product list with extra data.
         *
         * @param productPayload
         * @param productHydrator
         * @param videoInfo
         */
        fun onProductHydration(
            productPayload: List<Product>,
            productHydrator: ProductHydrator,
            videoInfo: VideoInfo,
        )
    }

    /**
     * Allows to set a [OnShoppingErrorListener] to Shopping view
     */
    interface OnShoppingErrorListener {
        /**
         * To be invoked when SDK encounters any error.
         *
         * @param error [ShoppingError]
         */
        fun onShoppingError(error: ShoppingError)
    }

    /**
     * Allows to set a [OnCtaButtonClickListener] to Shopping view
     */
    interface OnCtaButtonClickListener {
        /**
         * To be invoked when the CTA Button is clicked
         *
         * @param productId
         * @param unitUrl
         * @param ctaLabel
         * @param videoInfo
         */
        fun onCtaButtonClick(
            productId: String,
            unitUrl: String,
            ctaLabel: String,
            videoInfo: VideoInfo,
        )
    }

    /**
     * Allows to set a [OnCartClickListener] to Shopping view
     */
    interface OnCartClickListener {
        /**
         * To be invoked when shopping cart icon is clicked.
         *
         * @param videoInfo
         */
        fun onCartClick(videoInfo: VideoInfo)
    }

    /**
     * Different variations of shopping cart behaviours.
     *
     */
    sealed interface CartBehaviour {
        /**
         * Shopping cart won't be available
         */
        object NoCart : CartBehaviour

        /**
         * When shopping cart icon is clicked SDK will open shopping cart UI with provided title.
         */
        data class Embedded(val title: String) : CartBehaviour

        /**
         * When shopping cart icon is clicked SDK will notify developer using onCartClick callback.
         */
        object Callback : CartBehaviour
    }

    /**
     * Status of the CTA Button
     */
    sealed class CtaButtonStatus {
        /**
         * Used to indicate that the CTA Button has a loading state
         */
        object Loading : CtaButtonStatus()

        /**
         * Used to indicate that the CTA Button has a success state
         */
        object Success : CtaButtonStatus()

        /**
         * Used to indicate that the CTA Button has an error state
         */
        object Error : CtaButtonStatus()
    }
}
