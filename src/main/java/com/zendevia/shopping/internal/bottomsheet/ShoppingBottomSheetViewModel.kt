package com.zendevia.shopping.internal.bottomsheet

import androidx.lifecycle.ViewModel
import com.zendevia.datatracking.TrackingEvent.VisitorEvent.Shopping.AddToCart.CtaLabel
import com.zendevia.shopping.Shopping
import com.zendevia.shopping.ShoppingCtaButtonOptions
import com.zendevia.shopping.ShoppingEvent
import com.zendevia.shopping.internal.PriceRangeFormatter
import com.zendevia.shopping.internal.ShoppingComponent
import com.zendevia.shopping.internal.shared.SharedScreen
import com.zendevia.shopping.internal.shared.SharedViewModel
import com.zendevia.shopping.internal.shared.SharedViewModel.Companion.toPayload
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

/**
 * The shopping sheet's own controls: the add-to-cart button of the details page, the back arrow,
 * the cart icon, and the page to show.
 */
internal class ShoppingBottomSheetViewModel(
    val sharedViewModel: SharedViewModel,
    private val shoppingComponent: ShoppingComponent
) : ViewModel() {

    data class State(val ctaButtonOptions: ShoppingCtaButtonOptions, val ctaButtonStatus: Shopping.CtaButtonStatus? = null)

    data class CartState(val isVisible: Boolean)

    /**
     * The add-to-cart button shows on the details page only, in the status the host app last set.
     */
    val state: StateFlow<State> = combine(shoppingComponent.viewOptions, sharedViewModel.screenFlow, shoppingComponent.ctaButtonStatus) { options, screen, status ->
        State(
            if (screen == SharedScreen.PRODUCT_DETAILS) options.productDetailsOptions.shoppingCtaButtonOptions
            else ShoppingCtaButtonOptions(text = ShoppingCtaButtonOptions.Text.NONE),
            status
        )
    }.stateIn(sharedViewModel.scope, SharingStarted.Eagerly, State(ShoppingCtaButtonOptions(text = ShoppingCtaButtonOptions.Text.NONE)))

    val pageFlow: Flow<Int> = sharedViewModel.screenFlow.map { it.ordinal }

    val shoppingEventFlow: SharedFlow<ShoppingEvent> = sharedViewModel.shoppingEventFlow

    val cartUpdateFlow: Flow<CartState> = shoppingComponent.cartBehaviour.map { CartState(it != Shopping.CartBehaviour.NoCart) }

    var isResumed = false
        private set

    fun performLifeCycleChange(isResumed: Boolean) {
        this.isResumed = isResumed
    }

    fun performNavigateBack() {
        sharedViewModel.navigateBack()
    }

    /**
     * Hands the product and unit of the details page to the host app's CTA listener, which adds it
     * to its cart, and tracks the click.
     */
    fun performCtaClick() {
        val details = sharedViewModel.productDetailsStateFlow.value ?: return
        val unit = details.selectedUnit ?: return
        val text = state.value.ctaButtonOptions.text
        val label = if (text == ShoppingCtaButtonOptions.Text.SHOP_NOW) CtaLabel.SHOP_NOW else CtaLabel.ADD_TO_CART
        shoppingComponent.onCtaButtonClickListener?.onCtaButtonClick(
            productId = details.product.id ?: details.product.internalId,
            unitUrl = unit.url,
            ctaLabel = label.key,
            videoInfo = PriceRangeFormatter.formatPriceRange(sharedViewModel.feedElement, sharedViewModel.sourceId, sharedViewModel.sourceType),
        )
        sharedViewModel.onEvent(
            ShoppingEvent.CtaButtonClick(details.product.toPayload(unit), sharedViewModel.drawerState(), unit.url, label)
        )
    }

    /**
     * The cart icon: the host app's cart with the callback behaviour, the embedded cart page
     * otherwise.
     */
    fun performNavigateToShoppingList() {
        sharedViewModel.onEvent(ShoppingEvent.ClickShoppingCart)
        when (shoppingComponent.cartBehaviour.value) {
            Shopping.CartBehaviour.Callback -> shoppingComponent.onCartClickListener?.onCartClick(
                PriceRangeFormatter.formatPriceRange(sharedViewModel.feedElement, sharedViewModel.sourceId, sharedViewModel.sourceType)
            )
            is Shopping.CartBehaviour.Embedded -> sharedViewModel.navigateTo(SharedScreen.CART)
            Shopping.CartBehaviour.NoCart -> Unit
        }
    }
}
