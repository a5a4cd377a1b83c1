package com.zendevia.videofeed.internal.di

import com.zendevia.di.functions.scope
import com.zendevia.di.scope.DiScope
import com.zendevia.feed.internal.log.FeedLogger
import com.zendevia.player.pager.embedBindings
import com.zendevia.videofeed.internal.AutoplayPlayerManager
import com.zendevia.videofeed.internal.FeedViewModel
import com.zendevia.viewoptions.ViewOptions

/**
 * Builds the scope of one feed view: its embedding and its view model; the player screen it opens
 * is a child of it.
 */
internal object FeedScopeFactory {

    fun createScope(embedInstanceId: String, viewOptions: ViewOptions): DiScope = scope {
        embedBindings(embedInstanceId, viewOptions)
        singleProvide { FeedLogger("VideoFeed") }
        singleProvide { AutoplayPlayerManager(provide(), provide("ENABLE_CACHE_QUALIFIER")) }
        singleProvide { FeedViewModel(provide(), provide(), provide(), provide(), provide()) }
    }
}
