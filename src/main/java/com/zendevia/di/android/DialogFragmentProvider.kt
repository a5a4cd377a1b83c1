/*
 * Resolves a ViewModel for a ScopeAwareDialogFragment through the fragment's own
 * ViewModelProvider, using the factory that summonFactory returns for a key built from the type
 * and qualifier. The store key joins class, qualifier and scope id, so a repeat call with the same
 * arguments returns the instance the fragment already holds. findViewModel and viewModel resolve
 * at once, while lazyViewModel defers this until the Lazy is first read.
 */
package com.zendevia.di.android

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.lazy.SynchronizedLazyImpl

inline fun <reified T : ViewModel> ScopeAwareDialogFragment.findViewModel(
    qualifier: String = "",
    paramsHolder: ParametersHolder = ParametersHolder()
): T {
    val key = createKey<T>(qualifier)
    val byKey = summonFactory(this, key, paramsHolder)
    // The cast throws ClassCastException if summonFactory returns anything that is not a
    // ViewModelProvider.Factory.
    val viewModelProvider = ViewModelProvider(this, byKey as ViewModelProvider.Factory)
    return viewModelProvider[key.getViewModelKey(scope.scopeId), T::class.java]
}

inline fun <reified T : ViewModel> ScopeAwareDialogFragment.lazyViewModel(
    qualifier: String = "",
    paramsHolder: ParametersHolder = ParametersHolder(),
    lock: Any? = null
): Lazy<T> {
    return SynchronizedLazyImpl({
        val key = createKey<T>(qualifier)
        val byKey = summonFactory(this, key, paramsHolder)
        val viewModelProvider = ViewModelProvider(this, byKey as ViewModelProvider.Factory)
        viewModelProvider[key.getViewModelKey(scope.scopeId), T::class.java]
    }, lock)
}

inline fun <reified T : ViewModel> ScopeAwareDialogFragment.viewModel(
    qualifier: String = "",
    paramsHolder: ParametersHolder = ParametersHolder()
): T {
    val key = createKey<T>(qualifier)
    val byKey = summonFactory(this, key, paramsHolder)
    val viewModelProvider = ViewModelProvider(this, byKey as ViewModelProvider.Factory)
    return viewModelProvider[key.getViewModelKey(scope.scopeId), T::class.java]
}
