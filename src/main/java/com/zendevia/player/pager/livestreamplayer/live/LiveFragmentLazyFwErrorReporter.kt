/*
 * Supplies an FwErrorReporter from a scope component when invoked, looking it up by qualifier and
 * type.
 */
package com.zendevia.player.pager.livestreamplayer.live

import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.ScopeComponent
import com.zendevia.error.FwErrorReporter

internal class LiveFragmentLazyFwErrorReporter(private val component: ScopeComponent,private val qualifier: String,private val holder: ParametersHolder) : () -> FwErrorReporter {
    override fun invoke(): FwErrorReporter {
        // Every invoke rebuilds the key and queries the scope again, and a missing binding throws
        // IllegalStateException instead of returning null.
        val key = createKey(qualifier, FwErrorReporter::class.java)
        return component.scope.provideOrNull<FwErrorReporter>(key, holder)
            ?: throw IllegalStateException("No value found for type ${FwErrorReporter::class.java}")
    }

}
