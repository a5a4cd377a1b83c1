/*
 * Declares the one-shot actions that the highlight widget emits, currently only product clicks.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.product.presentation

import com.zendevia.common.product.Product

internal sealed class UiAction {

    internal data class OnProductClicked(val product: Product) : UiAction()
}
