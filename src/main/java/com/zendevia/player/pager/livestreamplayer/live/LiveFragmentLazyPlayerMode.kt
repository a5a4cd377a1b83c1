/*
 * Resolves the qualified PlayerMode from a scope component on each invoke, so nothing is fetched
 * until the function is called.
 */
package com.zendevia.player.pager.livestreamplayer.live

import com.zendevia.common.PlayerMode
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.ScopeComponent

internal class LiveFragmentLazyPlayerMode(private val component: ScopeComponent,private val qualifier: String,private val holder: ParametersHolder) : () -> PlayerMode {
    override fun invoke(): PlayerMode {
        val key = createKey(qualifier, PlayerMode::class.java)
        // An unbound key ends in IllegalStateException rather than a null PlayerMode.
        return component.scope.provideOrNull<PlayerMode>(key, holder)
            ?: throw IllegalStateException("No value found for type ${PlayerMode::class.java}")
    }

}
