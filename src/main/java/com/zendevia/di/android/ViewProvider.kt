/*
 * Resolves ViewModels for a ViewScopeComponent through the Android view hierarchy. Each accessor
 * builds a key from the qualifier and the reified class, gets a factory from summonFactory, picks
 * a ViewModelStoreOwner and reads from ViewModelProvider under a string key made with the scope's
 * id. Shared variants use the ScopeAwareActivity found behind the view's context, while the others
 * use the nearest owner in the view tree. Lazy variants defer these same steps.
 */
package com.zendevia.di.android

import android.content.Context
import android.content.ContextWrapper
import android.view.View
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.findViewTreeViewModelStoreOwner
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.lazy.SynchronizedLazyImpl

/**
 * Walks up the wrapped contexts of the view until a ScopeAwareActivity is found.
 */
fun View.activity(): ScopeAwareActivity? {
    var context: Context? = context
    // Unwraps one ContextWrapper layer per pass and stops at the first ScopeAwareActivity or at a
    // context that is not a wrapper.
    while (context !is ScopeAwareActivity && context is ContextWrapper) {
        context = context.baseContext
    }
    // Null when the chain ends without reaching a ScopeAwareActivity.
    return context as? ScopeAwareActivity
}

/**
 * The view-tree owner wins, and the view's own context is checked only as it stands, with no
 * unwrapping, so a wrapped activity context gives null here.
 */
fun View.findNearestViewModelStoreOwner(): ViewModelStoreOwner? =
    findViewTreeViewModelStoreOwner() ?: if (context is ViewModelStoreOwner) context as? ViewModelStoreOwner else null

inline fun <reified T : ViewModel> ViewScopeComponent.sharedViewModel(
    qualifier: String = "",
    paramsHolder: ParametersHolder = ParametersHolder(),
): T {
    val key = createKey(qualifier, T::class.java)
    // The cast throws ClassCastException if the summoned factory is not a
    // ViewModelProvider.Factory.
    val factory = summonFactory(key, paramsHolder) as ViewModelProvider.Factory
    // Throws NullPointerException when no ScopeAwareActivity lies behind the view's context.
    val viewModelStoreOwner = view.activity()!!
    val viewModelProvider = ViewModelProvider(viewModelStoreOwner, factory)
    val keyString = key.getViewModelKey(scopeId = scope.scopeId)
    // ViewModelProvider returns the instance already stored under keyString in the owner's store,
    // and asks the factory to create one only when none is there.
    return viewModelProvider.get(keyString, T::class.java)
}

inline fun <reified T : ViewModel> ViewScopeComponent.viewModel(
    qualifier: String = "",
    paramsHolder: ParametersHolder = ParametersHolder(),
): T {
    val key = createKey(qualifier, T::class.java)
    val factory = summonFactory(key, paramsHolder) as ViewModelProvider.Factory

    // Throws IllegalArgumentException with this message when neither the view tree nor the context
    // supplies an owner.
    val viewModelStoreOwner = requireNotNull(view.findNearestViewModelStoreOwner()) {
        "Cannot find ViewModelStoreOwner"
    }

    val viewModelProvider = ViewModelProvider(viewModelStoreOwner, factory)
    val keyString = key.getViewModelKey(scopeId = scope.scopeId)
    return viewModelProvider.get(keyString, T::class.java)
}

inline fun <reified T : ViewModel> ViewScopeComponent.lazySharedViewModel(
    qualifier: String = "",
    paramsHolder: ParametersHolder = ParametersHolder(),
    lock: Any? = null,
): Lazy<T> = SynchronizedLazyImpl({
    // Runs only on the first read of the Lazy value, so the view must reach its activity by then,
    // not when the delegate is declared.
    val key = createKey(qualifier, T::class.java)
    val factory = summonFactory(key, paramsHolder) as ViewModelProvider.Factory
    val viewModelStoreOwner = view.activity()!!
    val viewModelProvider = ViewModelProvider(viewModelStoreOwner, factory)
    val keyString = key.getViewModelKey(scopeId = scope.scopeId)
    viewModelProvider.get(keyString, T::class.java)
}, lock)

inline fun <reified T : ViewModel> ViewScopeComponent.lazyViewModel(
    qualifier: String = "",
    paramsHolder: ParametersHolder = ParametersHolder(),
    lock: Any? = null,
): Lazy<T> = SynchronizedLazyImpl({
    val key = createKey(qualifier, T::class.java)
    val factory = summonFactory(key, paramsHolder) as ViewModelProvider.Factory

    val viewModelStoreOwner = requireNotNull(view.findNearestViewModelStoreOwner()) {
        "Cannot find ViewModelStoreOwner"
    }

    val viewModelProvider = ViewModelProvider(viewModelStoreOwner, factory)
    val keyString = key.getViewModelKey(scopeId = scope.scopeId)
    viewModelProvider.get(keyString, T::class.java)
}, lock)

/**
 * Same steps as sharedViewModel, run again on each call.
 */
inline fun <reified T : ViewModel> ViewScopeComponent.findSharedViewModel(
    qualifier: String = "",
    paramsHolder: ParametersHolder = ParametersHolder(),
): T {
    val key = createKey(qualifier, T::class.java)
    val factory = summonFactory(key, paramsHolder) as ViewModelProvider.Factory
    val viewModelStoreOwner = view.activity()!!
    val viewModelProvider = ViewModelProvider(viewModelStoreOwner, factory)
    val keyString = key.getViewModelKey(scopeId = scope.scopeId)
    return viewModelProvider.get(keyString, T::class.java)
}

/**
 * Same steps as viewModel, run again on each call.
 */
inline fun <reified T : ViewModel> ViewScopeComponent.findViewModel(
    qualifier: String = "",
    paramsHolder: ParametersHolder = ParametersHolder(),
): T {
    val key = createKey(qualifier, T::class.java)
    val factory = summonFactory(key, paramsHolder) as ViewModelProvider.Factory

    val viewModelStoreOwner = requireNotNull(view.findNearestViewModelStoreOwner()) {
        "Cannot find ViewModelStoreOwner"
    }

    val viewModelProvider = ViewModelProvider(viewModelStoreOwner, factory)
    val keyString = key.getViewModelKey(scopeId = scope.scopeId)
    return viewModelProvider.get(keyString, T::class.java)
}
