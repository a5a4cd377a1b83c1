/*
 * Creates or retrieves the LiveViewModel for a scope-aware fragment through ViewModelProvider,
 * using a factory summoned from the DI setup.
 */
package com.zendevia.player.pager.livestreamplayer.live

import androidx.lifecycle.ViewModelProvider
import com.zendevia.di.android.ScopeAwareFragment
import com.zendevia.di.android.getViewModelKey
import com.zendevia.di.android.summonFactory
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.player.pager.livestreamplayer.internal.live.LiveViewModel

internal class LiveFragmentLazyViewModel(private val fragment: ScopeAwareFragment,private val qualifier: String,private val holder: ParametersHolder) : () -> LiveViewModel {
    override fun invoke(): LiveViewModel {
        val key = createKey(qualifier, LiveViewModel::class.java)
        // The fragment owns the store and the key string depends on the scope id, so calls within
        // one scope get the stored instance rather than a new one.
        return ViewModelProvider(fragment, summonFactory(fragment, key, holder) as ViewModelProvider.Factory).get(key.getViewModelKey(fragment.scope.scopeId), LiveViewModel::class.java)
    }

}
