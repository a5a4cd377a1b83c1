/*
 * Streams highlight product events; the live scope builds it on the product data source, and the
 * replay scope on a resolved dependency.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.product.domain

import com.zendevia.player.pager.livestreamplayer.internal.widget.product.domain.model.HighlightProductEvent
import kotlinx.coroutines.flow.Flow

internal interface HighlightProductEventsRepository {
    val highlightProductEventsFlow: Flow<HighlightProductEvent>
}
