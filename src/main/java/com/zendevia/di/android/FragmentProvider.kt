package com.zendevia.di.android

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.lazy.SynchronizedLazyImpl

/**
 * Provides an exact type of [ViewModel]
 */
inline fun <reified T : ViewModel> ScopeAwareFragment.viewModel(
    qualifier: String = "",
    paramsHolder: ParametersHolder = ParametersHolder()
): T {
    val key = createKey(qualifier, T::class.java)
    val factory = summonFactory(key, paramsHolder) as ViewModelProvider.Factory
    // Should we use fragment as an owner or look up for parent scope?
    val provider = ViewModelProvider(this, factory)

    // The instance is stored under a key built from the type key and this scope's id, so the same
    // type resolved from different scopes gives separate instances in one store.
    val viewModelKey = getViewModelKey(key, scope.scopeId)

    return provider.get(viewModelKey, T::class.java)
}

/**
 * Provides an exact type of [ViewModel]
 */
inline fun <reified T : ViewModel> ScopeAwareFragment.lazyViewModel(
    qualifier: String = "",
    paramsHolder: ParametersHolder = ParametersHolder(),
    lock: Any? = null
): Lazy<T> {
    // Resolution is deferred to first access, which must happen after the fragment is attached
    // because the lookup needs the activity or fragment store.
    return SynchronizedLazyImpl({
        viewModel<T>(qualifier, paramsHolder)
    }, lock)
}

/**
 * Provides an exact type of [ViewModel] that is shared between activity and all fragments
 */
inline fun <reified T : ViewModel> ScopeAwareFragment.sharedViewModel(
    qualifier: String = "",
    paramsHolder: ParametersHolder = ParametersHolder()
): T {
    val key = createKey(qualifier, T::class.java)
    val factory = summonFactory(key, paramsHolder) as ViewModelProvider.Factory

    // Throws if the hosting activity is not a ScopeAwareActivity, since the helper returns null in
    // that case.
    val activity = requireScopeAwareActivity()!!
    // The activity owns the store, so fragments of that activity asking with the same key and
    // scope id get the same instance.
    val provider = ViewModelProvider(activity, factory)

    val viewModelKey = getViewModelKey(key, scope.scopeId)

    return provider.get(viewModelKey, T::class.java)
}

/**
 * Provides an exact type of [ViewModel] that is shared between activity and all fragments
 */
inline fun <reified T : ViewModel> ScopeAwareFragment.lazySharedViewModel(
    qualifier: String = "",
    paramsHolder: ParametersHolder = ParametersHolder(),
    lock: Any? = null
): Lazy<T> {
    return SynchronizedLazyImpl({
        sharedViewModel<T>(qualifier, paramsHolder)
    }, lock)
}

/**
 * Despite the name, this returns null instead of throwing when the activity is of another type;
 * requireActivity still throws if the fragment is detached.
 */
fun Fragment.requireScopeAwareActivity(): ScopeAwareActivity? {
    val activity = requireActivity()

    if (activity is ScopeAwareActivity) {
        return activity
    }

    return null
}

inline fun <reified T : ViewModel> ScopeAwareFragment.findSharedViewModel(
    qualifier: String = "",
    paramsHolder: ParametersHolder = ParametersHolder()
): T {
    val key = createKey(qualifier, T::class.java)
    val factory = summonFactory(key, paramsHolder) as ViewModelProvider.Factory
    val activity = requireScopeAwareActivity()!!
    val provider = ViewModelProvider(activity, factory)

    val viewModelKey = getViewModelKey(key, scope.scopeId)

    return provider.get(viewModelKey, T::class.java)
}

inline fun <reified T : ViewModel> ScopeAwareFragment.findViewModel(
    qualifier: String = "",
    paramsHolder: ParametersHolder = ParametersHolder()
): T {
    val key = createKey(qualifier, T::class.java)
    val factory = summonFactory(key, paramsHolder) as ViewModelProvider.Factory
    // Should we use fragment as an owner or look up for parent scope?
    val provider = ViewModelProvider(this, factory)

    val viewModelKey = getViewModelKey(key, scope.scopeId)

    return provider.get(viewModelKey, T::class.java)
}
