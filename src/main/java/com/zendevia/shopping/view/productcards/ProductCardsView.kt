/*
 * Builds the horizontal carousel of product cards shown under a video. `init` resolves the
 * `SharedViewModel` from this view's DI scope, reads the current view options once, and turns each
 * product into a default or a custom card item. The inner `Adapter` then renders those items with
 * two view types. A tap on either kind of card calls `onProductCardClicked` with the card's
 * product. `onVisibilityChanged` does nothing until `init` has stored the view model, and
 * `onFullScreenStateChanged` shows or hides the list.
 */
package com.zendevia.shopping.view.productcards

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zendevia.common.product.Product
import com.zendevia.di.GlobalDiScope
import com.zendevia.di.android.EmptyScope
import com.zendevia.di.android.ViewScopeComponent
import com.zendevia.di.common.provide
import com.zendevia.di.scope.DiScope
import com.zendevia.imageloading.ImageLoader
import com.zendevia.imageloading.ImageLoaderConfig
import com.zendevia.shopping.ProductCardsOptions
import com.zendevia.shopping.R
import com.zendevia.shopping.ShoppingEvent
import com.zendevia.shopping.ShoppingTheme
import com.zendevia.shopping.databinding.FwShoppingProductCardContainerBinding
import com.zendevia.shopping.databinding.FwShoppingProductCardItemBinding
import com.zendevia.shopping.internal.PriceRangeFormatter
import com.zendevia.shopping.internal.shared.SharedViewModel
import com.zendevia.shopping.internal.shared.SharedViewModel.Companion.toPayload

/**
 * The carousel of product cards under a video, default cards or the host app's custom ones. A
 * tap on a card opens the shopping sheet on that product.
 */
class ProductCardsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs), ViewScopeComponent {

    /**
     * The carousel itself serves as the `ViewScopeComponent`'s view, so the DI scope is bound to
     * this view's lifecycle.
     */
    override val view: View = this
    /**
     * `init` calls `bindDiToViewLifecycle` before it resolves anything from this scope; keep that
     * order when changing `init`.
     */
    override val scope: DiScope = EmptyScope()

    /**
     * Cards run left to right (`reverseLayout` is false) and scroll sideways inside the
     * wrap-content height.
     */
    private val recyclerView = RecyclerView(context).apply {
        layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
    }
    /**
     * Kept only for impression events; while it is still empty before `init`,
     * `onVisibilityChanged` has no products to report.
     */
    private var products: List<Product> = emptyList()
    /**
     * Null until `init`, which lets `onVisibilityChanged` return early; the adapter also reads the
     * custom card options through it.
     */
    private var sharedViewModel: SharedViewModel? = null

    init {
        // The list fills the width and takes the height of its tallest card.
        addView(recyclerView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    /**
     * Call once the view is in its page's view tree: the cards share the shopping state of the page.
     */
    internal fun init(products: List<Product>) {
        this.products = products
        bindDiToViewLifecycle()
        // Stored in the field for later visibility and adapter calls, and kept in a local so the
        // click lambdas below capture a non-null value.
        val sharedViewModel = scope.provide<SharedViewModel>().also { sharedViewModel = it }
        // The options are read once here, so a later change to `viewOptions` does not rebuild the
        // cards until `init` runs again.
        val options = sharedViewModel.shoppingComponent.viewOptions.value
        // Item order follows the product order, and each call to `init` replaces the adapter and
        // all of its cards.
        recyclerView.adapter = Adapter(products.map { product -> toItem(product, options.productCardsOptions, options.theme, sharedViewModel) })
    }

    /**
     * The cards count as seen each time the video becomes the visible one.
     */
    internal fun onVisibilityChanged(isVisible: Boolean) {
        // Before `init` there is no view model, so no events are sent.
        val sharedViewModel = sharedViewModel ?: return
        // All three must hold: the video is visible, this view is visible, and the list is
        // visible. In compact mode the list is hidden, so a visible video there sends nothing.
        if (isVisible && this.isVisible && recyclerView.isVisible) {
            // One `ProductCardImpression` is sent for every product, not only for the cards
            // currently on screen.
            products.forEach { sharedViewModel.onEvent(ShoppingEvent.ProductCardImpression(it.toPayload())) }
        }
    }

    /**
     * Outside full screen (a compact story block) the cards are not shown.
     */
    internal fun onFullScreenStateChanged(isFullScreen: Boolean) {
        // Only the list is toggled; this `FrameLayout` itself keeps its visibility, and
        // `onVisibilityChanged` then sees the list as hidden.
        recyclerView.isVisible = isFullScreen
    }

    /**
     * The kind of item depends only on the type of `ProductCardsOptions`. Default cards carry
     * labels that are already formatted; custom cards carry raw prices and all units, and the
     * first unit supplies the `unitId` and the price.
     */
    private fun toItem(
        product: Product,
        options: ProductCardsOptions,
        theme: ShoppingTheme,
        sharedViewModel: SharedViewModel
    ): ProductCardItem = when (options) {
        is ProductCardsOptions.Default -> ProductCardItemDefault(
            productId = product.internalId,
            productName = product.name,
            priceLabel = PriceRangeFormatter.formatPriceRange(product),
            originalPriceLabel = product.units.firstOrNull()?.originalPrice?.let(PriceRangeFormatter::formatPrice),
            productImageUrl = product.getMainProductImage()?.url,
            ctaLabel = context.getString(
                if (options.ctaButtonText == ProductCardsOptions.Text.BUY_NOW) R.string.fw_shopping__buy_now else R.string.fw_shopping__shop_now
            ),
            isCtaVisible = options.isCtaVisible,
            isPriceVisible = options.isPriceVisible && !product.hidePrice,
            onItemClick = { sharedViewModel.onProductCardClicked(product) },
            themedResources = ProductCardItemDefault.getThemedResources(theme == ShoppingTheme.DARK),
            cornerRadius = options.cornerRadius ?: ProductCardsOptions.Default.DEFAULT_CORNER_RADIUS_DP,
        )
        is ProductCardsOptions.Custom -> ProductCardItemCustom(
            productCardDetails = ProductCardDetails(
                productId = product.internalId,
                unitId = product.units.firstOrNull()?.internalId.orEmpty(),
                units = product.units.map { unit ->
                    UnitDetails(unit.internalId, unit.name, Price(unit.price.amount, unit.price.currencyCode.name), unit.url)
                },
                productImageUrl = product.getMainProductImage()?.url,
                productTitle = product.name,
                price = product.units.firstOrNull()?.price?.let { Price(it.amount, it.currencyCode.name) },
                originalPrice = product.units.firstOrNull()?.originalPrice?.let { Price(it.amount, it.currencyCode.name) },
                description = product.description.orEmpty(),
                isAvailable = product.isAvailable != false,
            ),
            onItemClick = { sharedViewModel.onProductCardClicked(product) },
        )
    }

    /**
     * Receives the item list once and never changes it afterwards.
     */
    private inner class Adapter(private val items: List<ProductCardItem>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemCount(): Int = items.size

        /**
         * Custom items get view type `CUSTOM` and default items get `DEFAULT`, so the two layouts
         * are never recycled into each other.
         */
        override fun getItemViewType(position: Int): Int = if (items[position] is ProductCardItemCustom) CUSTOM else DEFAULT

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            // A custom card's size and content come from the Custom options when the holder is
            // created. If the options are not Custom, or there is no view model yet, the container
            // stays empty with its inflated size.
            val root = if (viewType == CUSTOM) {
                val container = FwShoppingProductCardContainerBinding.inflate(inflater, parent, false)
                val options = sharedViewModel?.shoppingComponent?.viewOptions?.value?.productCardsOptions as? ProductCardsOptions.Custom
                options?.let {
                    container.root.layoutParams = RecyclerView.LayoutParams(it.widthPx, it.heightPx)
                    // `customViewProvider` runs once for each view holder, so a recycled holder
                    // keeps the same custom view and is only rebound.
                    container.customCardContainer.addView(it.customViewProvider())
                }
                container.root
            } else {
                FwShoppingProductCardItemBinding.inflate(inflater, parent, false).root
            }
            // The holder holds no bindings; `onBindViewHolder` looks the views up again from
            // `itemView` every time.
            return object : RecyclerView.ViewHolder(root) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when (val item = items[position]) {
                is ProductCardItemDefault -> bindDefault(FwShoppingProductCardItemBinding.bind(holder.itemView), item)
                is ProductCardItemCustom -> {
                    // The provided custom view is expected as the container's first child. It
                    // receives the details only if it is a `FwProductCardView`, while the click
                    // listener is set in either case.
                    val container = FwShoppingProductCardContainerBinding.bind(holder.itemView)
                    (container.customCardContainer.getChildAt(0) as? FwProductCardView)?.bind(item.productCardDetails)
                    // A tap on a custom card passes its `ProductCardDetails`.
                    holder.itemView.setOnClickListener { item.onItemClick(item.productCardDetails) }
                }
            }
        }
    }

    /**
     * Applies the themed colours and backgrounds, the texts and the visibility flags of one
     * default card, then loads its image.
     */
    private fun bindDefault(card: FwShoppingProductCardItemBinding, item: ProductCardItemDefault) {
        val textColor = ContextCompat.getColor(context, item.themedResources.textColorRes)
        card.root.setBackgroundResource(item.themedResources.backgroundDrawableRes)
        card.tvProductTitle.text = item.productName
        card.tvProductTitle.setTextColor(textColor)
        card.tvPrice.text = item.priceLabel
        card.tvPrice.isVisible = item.isPriceVisible
        card.tvOriginalPrice.text = item.originalPriceLabel.orEmpty()
        // The original price shows only when prices are shown and a label exists. For example, a
        // hidden price, or a first unit without an original price, leaves it hidden.
        card.tvOriginalPrice.isVisible = item.isPriceVisible && item.originalPriceLabel != null
        card.tvOriginalPrice.setTextColor(ContextCompat.getColor(context, item.themedResources.textOriginalPriceColorRes))
        card.tvCtaLabel.text = item.ctaLabel
        card.ctaLabelContainer.isVisible = item.isCtaVisible
        // The placeholder, which shows the product name, appears only when the product has no main
        // image URL.
        card.ivProductPlaceholderContainer.isVisible = item.productImageUrl == null
        card.ivProductPlaceholderBackground.setBackgroundResource(item.themedResources.imagePlaceholderBackgroundDrawableRes)
        card.tvPlaceholderText.text = item.productName
        card.tvPlaceholderText.setTextColor(ContextCompat.getColor(context, item.themedResources.imagePlaceholderTextColor))
        // An image is loaded only when there is a URL and the global scope provides an
        // `ImageLoader`.
        item.productImageUrl?.let { url ->
            GlobalDiScope.provideOrNull<ImageLoader>()?.load(url, card.ivProductImage, ImageLoaderConfig.Builder().build())
        }
        // A tap on a default card passes the item itself.
        card.root.setOnClickListener { item.onItemClick(item) }
    }

    /**
     * The two view type values used by `getItemViewType` and `onCreateViewHolder`.
     */
    private companion object {
        const val DEFAULT = 0
        const val CUSTOM = 1
    }
}
