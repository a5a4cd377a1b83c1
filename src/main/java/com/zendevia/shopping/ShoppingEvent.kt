/*
 * Defines the closed set of shopping interactions, each carrying the tracking payload it needs.
 * Because the interface is sealed, a when over ShoppingEvent can be exhaustive, and adding a
 * subtype makes every such when handle it. Link, CTA and dismiss events also carry the drawer
 * state.
 */
package com.zendevia.shopping

import com.zendevia.datatracking.TrackingEvent.VisitorEvent.Shopping.AddToCart.CtaLabel
import com.zendevia.datatracking.TrackingEvent.VisitorEvent.Shopping.EventTrackingDrawerState
import com.zendevia.datatracking.TrackingEvent.VisitorEvent.Shopping.ProductPayload

sealed interface ShoppingEvent {
    data class ProductListImpression(val productPayload: ProductPayload) : ShoppingEvent
    data class ProductCardImpression(val productPayload: ProductPayload) : ShoppingEvent
    object ClickShoppingBag : ShoppingEvent
    object ClickShoppingCart : ShoppingEvent
    /**
     * isCustomProductCard defaults to false and precedes the payload, so callers pass the payload
     * by name.
     */
    data class ClickProductCart(
        val isCustomProductCard: Boolean = false,
        val productPayload: ProductPayload
    ) : ShoppingEvent

    data class ClickPdpLink(
        val productPayload: ProductPayload,
        val drawerState: EventTrackingDrawerState,
        val url: String?
    ) : ShoppingEvent

    data class CtaButtonClick(
        val productPayload: ProductPayload,
        val drawerState: EventTrackingDrawerState,
        val unitUrl: String,
        val ctaLabel: CtaLabel
    ) : ShoppingEvent

    data class DismissProductSummary(
        val productPayload: ProductPayload,
        val drawerState: EventTrackingDrawerState
    ) : ShoppingEvent
}
