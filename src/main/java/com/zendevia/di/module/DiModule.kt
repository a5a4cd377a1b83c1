package com.zendevia.di.module

import com.zendevia.di.common.DiNode
import com.zendevia.di.common.Key
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.TypeFactory
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.DiScope

/**
 * A set of bindings. The lambdas given to singleProvide and factoryProvide resolve their own
 * dependencies with provide, which asks the scope the module is registered in.
 */
abstract class DiModule : DiNode {

    abstract val factories: MutableMap<Key<*>, TypeFactory<*>>

    abstract fun setDiScope(scope: DiScope)

    abstract fun canProvide(key: Key<*>): Boolean

    /**
     * Builds the value once, on first resolution, and returns that same value afterwards.
     */
    abstract fun <T> singleProvide(clazz: Class<*>, qualifier: String, lambda: (ParametersHolder) -> T?)

    /**
     * Builds a new value on every resolution.
     */
    abstract fun <T> factoryProvide(clazz: Class<*>, qualifier: String, lambda: (ParametersHolder) -> T?)

    /**
     * Resolves T from the scope this module belongs to.
     */
    abstract fun <T> provideFromScope(key: Key<T>, params: ParametersHolder): T?

    inline fun <reified T> singleProvide(key: String = "", noinline lambda: (ParametersHolder) -> T?) =
        singleProvide(T::class.java, key, lambda)

    inline fun <reified T> factoryProvide(key: String = "", noinline lambda: (ParametersHolder) -> T?) =
        factoryProvide(T::class.java, key, lambda)

    inline fun <reified T> provide(key: String = "", params: ParametersHolder = ParametersHolder()): T =
        provideFromScope(createKey(key, T::class.java), params) ?: error("No value found for type ${T::class.java}")
}
