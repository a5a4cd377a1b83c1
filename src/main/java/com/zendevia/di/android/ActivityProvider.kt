package com.zendevia.di.android

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.functions.isScopeValid
import com.zendevia.di.lazy.SynchronizedLazyImpl

/**
 * Find a ViewModel with Firework's DI for any [ScopeAwareActivity].
 *
 * The ViewModel is keyed by its DI key and the activity's scope id.
 */
inline fun <reified T : ViewModel> ScopeAwareActivity.findViewModel(
    qualifier: String = "",
    paramsHolder: ParametersHolder = ParametersHolder(),
): T {
    // The DI key combines qualifier and class, so two qualifiers for the same class resolve to
    // separate ViewModels.
    val key = createKey(
        qualifier = qualifier,
        clazz = T::class.java,
    )
    // The factory builds T from DI with the given parameters; the cast throws if the summoned
    // object is not a ViewModelProvider.Factory.
    val factory = summonFactory(
        key = key,
        parametersHolder = paramsHolder,
    ) as ViewModelProvider.Factory

    // Adding the scope id to the key keeps a ViewModel stored under one scope from being returned
    // after the activity is bound to a different scope.
    return ViewModelProvider(
        owner = this,
        factory = factory,
    ).get(
        key = getViewModelKey(key, scope.scopeId),
        modelClass = T::class.java,
    )
}

/**
 * Find a ViewModel with Firework's DI for any [ScopeAwareActivity].
 *
 * The ViewModel is keyed by its DI key and the activity's scope id.
 */
inline fun <reified T : ViewModel> ScopeAwareActivity.viewModel(
    qualifier: String = "",
    paramsHolder: ParametersHolder = ParametersHolder(),
): T {
    // Same lookup as findViewModel; both resolve the same stored instance for equal qualifier and
    // scope.
    val key = createKey(
        qualifier = qualifier,
        clazz = T::class.java,
    )
    // The cast throws if the summoned object is not a ViewModelProvider.Factory.
    val factory = summonFactory(
        key = key,
        parametersHolder = paramsHolder,
    ) as ViewModelProvider.Factory

    // The store is the activity's own, so the ViewModel lives as long as that activity's store.
    return ViewModelProvider(
        owner = this,
        factory = factory,
    ).get(
        key = getViewModelKey(key, scope.scopeId),
        modelClass = T::class.java,
    )
}

/**
 * Find a [Lazy] ViewModel with Firework's DI for any [ScopeAwareActivity].
 *
 * The ViewModel is keyed by its DI key and the activity's scope id.
 */
inline fun <reified T : ViewModel> ScopeAwareActivity.lazyViewModel(
    qualifier: String = "",
    paramsHolder: ParametersHolder = ParametersHolder(),
    lock: Any? = null,
): kotlin.Lazy<T> = SynchronizedLazyImpl(
    initializer = {
        val key = createKey(
            qualifier = qualifier,
            clazz = T::class.java,
        )
        val factory = summonFactory(
                key = key,
            parametersHolder = paramsHolder,
        ) as ViewModelProvider.Factory

        return@SynchronizedLazyImpl ViewModelProvider(
            owner = this,
            factory = factory,
        ).get(
            key = getViewModelKey(key, scope.scopeId),
            modelClass = T::class.java,
        )
    },
    lock = lock,
)

/**
 * Checks whether the activity is bound to a parent scope.
 *
 * @return Returns true only if the activity's own scope id is valid and
 * the parent scope id found in the intent extras is valid too,
 * returns false otherwise.
 */
fun ScopeAwareActivity.scopeBounded(): Boolean =
    scope.scopeId.isScopeValid() &&
        intent
            .getStringExtra("DI_PARENT_SCOPE_ID_ARG").orEmpty()
            .isScopeValid()
