package com.zendevia.di.scope

import com.zendevia.di.GlobalDiScope
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.provide
import com.zendevia.di.lazy.SynchronizedLazyImpl

/**
 * Something that resolves its dependencies from its own scope.
 */
interface ScopeComponent {
    val scope: DiScope

    /**
     * Registers this component's scope and hangs it under the scope with the given id; an empty id
     * means the global scope. An id that is not bound (any more) leaves the scope without parent.
     */
    fun bindDi(scopeId: String = "") {
        scope.parentScope = if (scopeId.isEmpty()) GlobalDiScope else ScopeRegistry.find(scopeId)
        ScopeRegistry.register(scope)
    }

    fun unbindDi() {
        ScopeRegistry.unregister(scope.scopeId)
    }
}

/**
 * Resolves T from the component's scope on first read of the value.
 */
inline fun <reified T> ScopeComponent.lazyInject(
    qualifier: String = "",
    paramsHolder: ParametersHolder = ParametersHolder(),
    lock: Any? = null,
): Lazy<T> = SynchronizedLazyImpl({ scope.provide<T>(qualifier, paramsHolder) }, lock)
