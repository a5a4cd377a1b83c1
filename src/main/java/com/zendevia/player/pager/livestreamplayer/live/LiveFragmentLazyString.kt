/*
 * Lazily looks up a qualified String in a DI scope and throws IllegalStateException when none is
 * bound.
 */
package com.zendevia.player.pager.livestreamplayer.live

import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.ScopeComponent

internal class LiveFragmentLazyString(private val component: ScopeComponent,private val qualifier: String,private val holder: ParametersHolder) : () -> String {
    override fun invoke(): String {
        // String has no primitive form, so String::class.java already names java.lang.String for
        // the key.
        val key = createKey(qualifier, String::class.java)
        return component.scope.provideOrNull<String>(key, holder)
            ?: throw IllegalStateException("No value found for type ${String::class.java}")
    }

}
