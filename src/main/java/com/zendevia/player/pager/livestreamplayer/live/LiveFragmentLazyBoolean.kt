/*
 * Lazily resolves a qualified Boolean from a scope component and throws IllegalStateException when
 * the scope has no binding.
 */
package com.zendevia.player.pager.livestreamplayer.live

import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.ScopeComponent

internal class LiveFragmentLazyBoolean(private val component: ScopeComponent,private val qualifier: String,private val holder: ParametersHolder) : () -> Boolean {
    override fun invoke(): Boolean {
        // javaObjectType gives java.lang.Boolean rather than the primitive boolean class, so the
        // key matches a boxed binding.
        val key = createKey(qualifier, Boolean::class.javaObjectType)
        return component.scope.provideOrNull<Boolean>(key, holder)
            ?: throw IllegalStateException("No value found for type ${Boolean::class.javaObjectType}")
    }

}
