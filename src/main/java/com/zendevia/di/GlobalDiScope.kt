package com.zendevia.di

import com.zendevia.di.common.Key
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.DefaultDiScope
import com.zendevia.di.scope.DiScope

/**
 * The root scope: the SDK's modules are registered here by startDi, and every bound scope without
 * another parent falls back to it.
 */
object GlobalDiScope : DiScope by DefaultDiScope() {

    override fun <T> provide(key: Key<T>, parametersHolder: ParametersHolder): T? =
        modules.firstOrNull { it.canProvide(key) }?.provide(key, parametersHolder)

    override fun <T> provideOrNull(key: Key<T>, parametersHolder: ParametersHolder): T? = provide(key, parametersHolder)

    inline fun <reified T> provide(qualifier: String = "", parametersHolder: ParametersHolder = ParametersHolder()): T =
        provide(createKey(qualifier, T::class.java), parametersHolder) ?: error("No value found for type ${T::class.java}")

    inline fun <reified T> provideOrNull(qualifier: String = "", parametersHolder: ParametersHolder = ParametersHolder()): T? =
        provideOrNull(createKey(qualifier, T::class.java), parametersHolder)
}
