/*
 * Turns a shopping UI event into the matching visitor tracking event for one feed element. Each
 * branch copies the event's own fields (product payload, drawer state, URLs, label) into the
 * tracking type, then adds the shared feed element payload and the element converted to a
 * playable. Some branches map to a differently named tracking type: a product cart click becomes a
 * product card click, a list impression becomes a create-card impression, and a CTA click becomes
 * add-to-cart.
 */
package com.zendevia.shopping

import com.zendevia.common.feed.FeedElement
import com.zendevia.datatracking.TrackingEvent
import com.zendevia.player.common.Playable
import com.zendevia.uikit.toPlayable

internal object ShoppingEventsMapper {
    fun ShoppingEvent.toTrackingEvent(
        feedElement: FeedElement,
        feedElementPayload: Map<String, Any>,
    ): TrackingEvent.VisitorEvent.Shopping {
        // The when is the return value and has no else branch, so the compiler requires every
        // ShoppingEvent case to be handled here. Adding a case means adding a branch.
        return when (this) {
            is ShoppingEvent.ClickPdpLink -> {
                TrackingEvent.VisitorEvent.Shopping.ClickPdpLink(
                    feedElementPayload,
                    productPayload,
                    drawerState,
                    url,
                    feedElement.toPlayable(),
                )
            }
            is ShoppingEvent.ClickProductCart -> {
                TrackingEvent.VisitorEvent.Shopping.ClickProductCard(
                    feedElementPayload,
                    productPayload,
                    feedElement.toPlayable(),
                    isCustomProductCard,
                )
            }
            // This case is matched by equality, not by type, since it carries no data. The bag and
            // cart clicks send only the feed payload and the playable.
            ShoppingEvent.ClickShoppingBag -> {
                TrackingEvent.VisitorEvent.Shopping.ClickShoppingBag(
                    feedElementPayload,
                    feedElement.toPlayable(),
                )
            }
            ShoppingEvent.ClickShoppingCart -> {
                TrackingEvent.VisitorEvent.Shopping.ClickShoppingCart(
                    feedElementPayload,
                    feedElement.toPlayable(),
                )
            }
            is ShoppingEvent.ProductCardImpression -> {
                TrackingEvent.VisitorEvent.Shopping.ProductCardImpression(
                    feedElementPayload,
                    productPayload,
                    feedElement.toPlayable(),
                )
            }
            is ShoppingEvent.ProductListImpression -> {
                TrackingEvent.VisitorEvent.Shopping.CreateProductCardImpression(
                    feedElementPayload,
                    productPayload,
                    feedElement.toPlayable(),
                )
            }
            is ShoppingEvent.CtaButtonClick -> {
                TrackingEvent.VisitorEvent.Shopping.AddToCart(
                    feedElementPayload,
                    productPayload,
                    drawerState,
                    unitUrl,
                    ctaLabel,
                    feedElement.toPlayable(),
                )
            }
            is ShoppingEvent.DismissProductSummary ->  {
                TrackingEvent.VisitorEvent.Shopping.DismissProductSummary(
                    feedElementPayload,
                    productPayload,
                    drawerState,
                    feedElement.toPlayable(),
                )
            }
        }
    }
}
