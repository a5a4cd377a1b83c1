package com.zendevia.di.scope

import com.zendevia.di.common.Key
import com.zendevia.di.common.ParametersHolder

/**
 * Resolves a key from the first of its modules that can provide it, otherwise from the parent
 * chain; null when no scope on the way knows the key.
 */
internal class DefaultDiScope : AbsDiScope() {

    override fun <T> provide(key: Key<T>, parametersHolder: ParametersHolder): T? {
        val module = modules.firstOrNull { it.canProvide(key) }
        return if (module != null) module.provide(key, parametersHolder) else parentScope?.provide(key, parametersHolder)
    }

    override fun <T> provideOrNull(key: Key<T>, parametersHolder: ParametersHolder): T? = provide(key, parametersHolder)
}
