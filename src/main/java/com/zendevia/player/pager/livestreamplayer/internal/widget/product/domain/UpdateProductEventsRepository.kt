/*
 * Streams lists of updated products; the live scope registers it on the product data source.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.product.domain

import com.zendevia.common.product.Product
import kotlinx.coroutines.flow.Flow

internal interface UpdateProductEventsRepository {
    val updateProductsEventsFlow: Flow<List<Product>>
}
