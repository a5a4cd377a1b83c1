/*
 * Looks up a LivestreamLogger in a DI scope each time the function is invoked, using the qualifier
 * and holder given at construction.
 */
package com.zendevia.player.pager.livestreamplayer.live

import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.ScopeComponent
import com.zendevia.player.pager.livestreamplayer.internal.log.LivestreamLogger

internal class LiveFragmentLazyLivestreamLogger(private val component: ScopeComponent,private val qualifier: String,private val holder: ParametersHolder) : () -> LivestreamLogger {
    override fun invoke(): LivestreamLogger {
        val key = createKey(qualifier, LivestreamLogger::class.java)
        // provideOrNull yields null when nothing matches, and the elvis turns that into an
        // IllegalStateException with the type name.
        return component.scope.provideOrNull<LivestreamLogger>(key, holder)
            ?: throw IllegalStateException("No value found for type ${LivestreamLogger::class.java}")
    }

}
