/*
 * Provides the PlayerSharedViewModel by qualified key from a scope component when called, and
 * treats a missing binding as an IllegalStateException.
 */
package com.zendevia.player.pager.livestreamplayer.live

import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.ScopeComponent
import com.zendevia.player.common.PlayerSharedViewModel

internal class LiveFragmentLazyPlayerSharedViewModel(private val component: ScopeComponent,private val qualifier: String,private val holder: ParametersHolder) : () -> PlayerSharedViewModel {
    override fun invoke(): PlayerSharedViewModel {
        // The holder is passed unchanged to the scope lookup, and each invoke repeats that lookup
        // rather than reusing an earlier result.
        val key = createKey(qualifier, PlayerSharedViewModel::class.java)
        return component.scope.provideOrNull<PlayerSharedViewModel>(key, holder)
            ?: throw IllegalStateException("No value found for type ${PlayerSharedViewModel::class.java}")
    }

}
