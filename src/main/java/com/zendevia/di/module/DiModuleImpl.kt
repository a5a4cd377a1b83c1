/*
 * Holds a module's bindings as a map from key to factory and resolves them in place.
 * provideFromScope goes instead through the scope last set with setDiScope, which is where the
 * binding lambdas find their own dependencies.
 */
package com.zendevia.di.module

import com.zendevia.di.common.Key
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.TypeFactory
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.DiScope

internal class DiModuleImpl(private var diScope: DiScope) : DiModule() {

    /**
     * A second binding under the same key replaces the first.
     */
    override val factories: MutableMap<Key<*>, TypeFactory<*>> = LinkedHashMap()

    override fun setDiScope(scope: DiScope) {
        diScope = scope
    }

    override fun canProvide(key: Key<*>): Boolean = factories.containsKey(key)

    override fun <T> singleProvide(clazz: Class<*>, qualifier: String, lambda: (ParametersHolder) -> T?) {
        factories[createKey(qualifier, clazz)] = object : TypeFactory<T?> {
            private var built = false
            private var value: T? = null

            // Synchronized on the factory object, so two threads resolving at once build the value
            // only once. A null result also counts as built and is not retried, and params only
            // matter on that first build.
            @Synchronized
            override fun build(params: ParametersHolder): T? {
                if (!built) {
                    value = lambda(params)
                    built = true
                }
                return value
            }
        }
    }

    override fun <T> factoryProvide(clazz: Class<*>, qualifier: String, lambda: (ParametersHolder) -> T?) {
        factories[createKey(qualifier, clazz)] = TypeFactory { params -> lambda(params) }
    }

    override fun <T> provideFromScope(key: Key<T>, params: ParametersHolder): T? = diScope.provide(key, params)

    @Suppress("UNCHECKED_CAST")
    override fun <T> provide(key: Key<T>, params: ParametersHolder): T? = factories[key]?.build(params) as T?

    override fun <T> provideOrNull(key: Key<T>, params: ParametersHolder): T? = provide(key, params)
}
