/*
 * Resolves an AudioStateObservable from a DI scope on demand, keyed by qualifier plus type, and
 * fails loudly when nothing is bound.
 */
package com.zendevia.player.pager.livestreamplayer.live

import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.ScopeComponent
import com.zendevia.player.common.AudioStateObservable

internal class LiveFragmentLazyAudioStateObservable(private val component: ScopeComponent,private val qualifier: String,private val holder: ParametersHolder) : () -> AudioStateObservable {
    override fun invoke(): AudioStateObservable {
        val key = createKey(qualifier, AudioStateObservable::class.java)
        // A fresh lookup runs on every invoke, and a null result becomes an IllegalStateException
        // naming the type.
        return component.scope.provideOrNull<AudioStateObservable>(key, holder)
            ?: throw IllegalStateException("No value found for type ${AudioStateObservable::class.java}")
    }

}
