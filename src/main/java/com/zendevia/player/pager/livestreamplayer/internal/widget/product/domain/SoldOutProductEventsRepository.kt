/*
 * Streams sold out product events; it has live and replay implementations, like the highlight
 * repository.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.product.domain

import com.zendevia.player.pager.livestreamplayer.internal.widget.product.domain.model.SoldOutProductEvent
import kotlinx.coroutines.flow.Flow

internal interface SoldOutProductEventsRepository {
    val soldOutProductEventFlow: Flow<SoldOutProductEvent>
}
