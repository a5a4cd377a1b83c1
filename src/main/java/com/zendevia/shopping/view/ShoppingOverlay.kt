package com.zendevia.shopping.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import com.zendevia.common.feed.FeedElement
import com.zendevia.common.product.Product
import com.zendevia.shopping.ShoppingEvent
import com.zendevia.shopping.internal.PriceRangeFormatter
import com.zendevia.shopping.internal.ProductHydrator
import com.zendevia.shopping.internal.bottomsheet.OutsideTouchListener
import com.zendevia.shopping.internal.bottomsheet.ShoppingBottomSheet
import com.zendevia.shopping.internal.shared.NavigateBackEvent
import com.zendevia.shopping.internal.shared.ProductDetailsShownEvent
import com.zendevia.shopping.internal.shared.SharedScreen
import com.google.android.material.bottomsheet.BottomSheetBehavior
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.launch

/**
 * View that hosts a single shopping bottom sheet and forwards its shown and dismissed callbacks to
 * actions set by the host.
 */
class ShoppingOverlay @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attributeSet, defStyleAttr), OutsideTouchListener {

    /**
     * The sheet's own listener reads the action fields when it fires, so actions set after
     * construction still take effect.
     */
    private val shoppingBottomSheet: ShoppingBottomSheet = ShoppingBottomSheet(context).apply {
        setListener(object : OutsideTouchListener {
            override fun onDismissed() {
                visibility = INVISIBLE
                onDismissedAction?.invoke()
            }

            override fun onExpanded() {
                onShownAction?.invoke()
            }
        })
        // Kept invisible until a product list or product details is opened and again once dismissed,
        // so the sheet neither shows before content is chosen nor takes the page's touches.
        visibility = INVISIBLE
    }
    private var onDismissedAction: (() -> Unit)? = null
    private var onShownAction: (() -> Unit)? = null

    init {
        // Not clickable, so touches outside the sheet fall through to the views beneath.
        this.isClickable = false
        this.addView(shoppingBottomSheet)
    }

    /**
     * Opens the Product List.
     *
     * Makes the bottom sheet visible and expands it.
     */
    fun openProductList() = with(shoppingBottomSheet) {
        // The event is sent before the sheet becomes visible and expands.
        sharedViewModel.onEvent(ShoppingEvent.ClickShoppingBag)
        visibility = VISIBLE
        // No state is set when the sheet has no behavior yet, but the sheet still becomes visible.
        bottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
    }

    /**
     * Updates the products in the ShoppingOverlay.
     *
     * @param products The new list of products to be displayed.
     */
    fun updateProducts(products: List<Product>) = with(shoppingBottomSheet) {
        sharedViewModel.updateProducts(products)
    }

    /**
     * Toggles the sold out state of a product with the given internal ID.
     *
     * @param internalId The internal ID of the product.
     * @param productSoldOut The sold out state of the product.
     */
    fun toggleProductSoldOut(internalId: String, productSoldOut: Boolean) {
        shoppingBottomSheet.sharedViewModel.toggleProductSoldOut(internalId, productSoldOut)
    }

    /**
     * Shows the product details for the given product.
     *
     * This method opens the Product Details of the specified [product].
     *
     * @param product The product whose details are to be shown.
     */
    fun showProductDetails(product: Product) = with(shoppingBottomSheet) {
        sharedViewModel.updateProductDetails(product)
        // The back stack is cleared so that a back press from these details closes the overlay
        // instead of returning to an earlier screen.
        sharedViewModel.backStack.clear()
        sharedViewModel.navigateTo(SharedScreen.PRODUCT_DETAILS, false)
        sharedViewModel.onEvent(ProductDetailsShownEvent)
        visibility = VISIBLE
        bottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
    }

    /**
     * Collapsing, expanding, sliding, state changes and outside touches need no handling here;
     * only dismissal reaches the host.
     */
    override fun onCollapsed() {
    }

    /**
     * Sets the action to be performed when the bottom sheet is shown.
     *
     * @param onShownAction The action to be performed when the bottom sheet is shown.
     */
    fun setOnShownListener(onShownAction: () -> Unit) {
        this.onShownAction = onShownAction
    }

    /**
     * Sets the action to be performed when the bottom sheet is dismissed.
     *
     * @param onDismissedAction The action to be performed when the bottom sheet is dismissed.
     */
    fun setOnDismissListener(onDismissedAction: () -> Unit) {
        this.onDismissedAction = onDismissedAction
    }

    /**
     * Dismissal from the overlay's own listener role runs the same action as dismissal reported by
     * the sheet.
     */
    override fun onDismissed() {
        onDismissedAction?.invoke()
    }

    override fun onExpanded() {
    }

    override fun onSlideToExpand() {
    }

    override fun onSlideFromExpand() {
    }

    override fun onStateChanged(newState: Int) {
    }

    override fun onTouchOutside() {
    }

    /**
     * Binds the necessary data to set up the initial view state.
     *
     * @param feedElement The feed Item containing data for the feed.
     * @param products The list of products.
     * @param productKeyMoments The collection of product key moments, if any.
     * @param parentLifecycle The lifecycle of the parent view.
     * @param fragmentManager Used to manage fragments within the ShoppingUI.
     */
    fun prepare(
        feedElement: FeedElement,
        products: List<Product>,
        productKeyMoments: List<ProductKeyMoment> = emptyList(),
        parentLifecycle: Lifecycle,
        fragmentManager: FragmentManager,
    ) {
        shoppingBottomSheet.bindContent(
            feedElement = feedElement,
            products = products,
            productKeyMoments = productKeyMoments,
            parentLifecycle = parentLifecycle,
            fragmentManager = fragmentManager
        )
    }

    /**
     * Sets the listener for shopping events.
     *
     * @param onShoppingEventListener The listener to be invoked whenever a shopping event occurs.
     */
    fun setOnShoppingEventListener(onShoppingEventListener: (ShoppingEvent) -> Unit) {
        shoppingBottomSheet.setOnShoppingEventListener(onShoppingEventListener)
    }

    /**
     * Does nothing when there are no products, so the host is never asked to hydrate an empty
     * list.
     */
    fun requestHydration() {
        with(shoppingBottomSheet.sharedViewModel) {
            productListStateFlow.value?.products.takeIf { it.isNullOrEmpty().not() }?.let {
                // The previous hydration job is cancelled first so an older result cannot
                // overwrite the products from this request.
                hydrator?.hydrationJob?.cancel()
                val newHydrator = ProductHydrator(it)
                hydrator = newHydrator
                // If no hydration listener is set, the hydrator is still stored and the coroutine
                // waits on it without any host call.
                shoppingComponent.onProductHydrationListener?.onProductHydration(
                    it,
                    newHydrator,
                    PriceRangeFormatter.formatPriceRange(feedElement, sourceId, sourceType)
                )
                // Applies the products hydrated by the host app once they arrive
                scope.launch {
                    // The list is replaced only after the host has delivered the hydrated
                    // products.
                    updateProducts(newHydrator.awaitHydratedProducts())
                }
            }
        }
    }

    fun destroy() {
        shoppingBottomSheet.release()
    }

    fun setParentScopeId(parentScopeId: String) {
        shoppingBottomSheet.setParentScopeId(parentScopeId)
        // The sheet opens on the product whose card was tapped, and closes when the shopping views
        // or the host app ask it to.
        with(shoppingBottomSheet.sharedViewModel) {
            scope.launch { productCardClicks.collect { showProductDetails(it) } }
            scope.launch { merge(closeRequests, shoppingComponent.dismissRequests).collect { hide() } }
        }
    }

    /**
     * Triggers the back button event.
     *
     * When the back button is pressed, this method checks the back stack:
     * - If the back stack is empty, it closes the ShoppingOverlay.
     * - If there are entries in the back stack, it navigates to the last screen.
     *
     * Usage:
     * Call this method when the back button is pressed to handle navigation within the
     * ShoppingOverlay.
     *
     * Example:
     * ```
     * myShoppingOverlay.backButtonPressed()
     * ```
     */
    fun backButtonPressed() {
        with(shoppingBottomSheet.viewModel.sharedViewModel) {
            // The stack is trimmed first so that emptiness and the last entry are judged after
            // trimming.
            backStack.trim()

            if (backStack.isEmpty()) {
                onEvent(NavigateBackEvent)
            } else {
                // Returns to the screen of the last remaining entry.
                navigateTo(backStack.last().id)
            }
        }
    }

    /**
     * Hides the ShoppingUI if it is currently visible.
     */
    fun hide() {
        // The sheet is hidden through its behavior; when the behavior is null this does nothing.
        shoppingBottomSheet.bottomSheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN
    }
}
