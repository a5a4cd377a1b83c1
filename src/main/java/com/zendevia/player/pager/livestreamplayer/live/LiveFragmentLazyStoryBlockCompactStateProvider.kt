/*
 * Resolves a StoryBlockCompactStateProvider lazily from a scope component, keyed by qualifier and
 * type, and fails with IllegalStateException when the scope returns null.
 */
package com.zendevia.player.pager.livestreamplayer.live

import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.ScopeComponent
import com.zendevia.player.common.storyblock.StoryBlockCompactStateProvider

/**
 * Acts as a () -> StoryBlockCompactStateProvider, so callers can hold it and put off the lookup
 * until they call it.
 */
internal class LiveFragmentLazyStoryBlockCompactStateProvider(private val component: ScopeComponent,private val qualifier: String,private val holder: ParametersHolder) : () -> StoryBlockCompactStateProvider {
    override fun invoke(): StoryBlockCompactStateProvider {
        val key = createKey(qualifier, StoryBlockCompactStateProvider::class.java)
        return component.scope.provideOrNull<StoryBlockCompactStateProvider>(key, holder)
            ?: throw IllegalStateException("No value found for type ${StoryBlockCompactStateProvider::class.java}")
    }

}
