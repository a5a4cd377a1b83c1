/*
 * Fetches a PlayerOrchestrator from a DI scope whenever invoked, keyed by qualifier and class, and
 * throws IllegalStateException if none is provided.
 */
package com.zendevia.player.pager.livestreamplayer.live

import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.ScopeComponent
import com.zendevia.player.common.PlayerOrchestrator

internal class LiveFragmentLazyPlayerOrchestrator(private val component: ScopeComponent,private val qualifier: String,private val holder: ParametersHolder) : () -> PlayerOrchestrator {
    override fun invoke(): PlayerOrchestrator {
        val key = createKey(qualifier, PlayerOrchestrator::class.java)
        // Nothing is cached here, so repeated calls repeat the scope lookup with the same key and
        // holder.
        return component.scope.provideOrNull<PlayerOrchestrator>(key, holder)
            ?: throw IllegalStateException("No value found for type ${PlayerOrchestrator::class.java}")
    }

}
