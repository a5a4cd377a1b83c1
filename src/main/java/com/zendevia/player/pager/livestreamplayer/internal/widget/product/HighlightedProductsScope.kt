package com.zendevia.player.pager.livestreamplayer.internal.widget.product

import com.zendevia.di.android.viewModel
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.functions.scope
import com.zendevia.di.scope.DiScope
import com.zendevia.player.pager.livestreamplayer.internal.FEED_ELEMENT_ID_QUALIFIER
import com.zendevia.player.pager.livestreamplayer.internal.widget.product.domain.UpdateProductEventsRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.product.presentation.HighlightProductsViewModel

/**
 * The scope of the highlighted products view; its page's scope gives the livestream id, the
 * highlight events and, on a live page only, the product updates.
 */
internal val highlightedProductsScope: DiScope
    get() = scope {
        viewModel {
            HighlightProductsViewModel(
                livestreamId = provide(FEED_ELEMENT_ID_QUALIFIER),
                updateProductEventsRepository = provideFromScope(
                    createKey("", UpdateProductEventsRepository::class.java),
                    ParametersHolder()
                ),
                highlightProductEventsRepository = provide(),
                feedElementRepository = provide(),
            )
        }
    }
