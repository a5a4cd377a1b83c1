/*
 * A DiScope with no bindings of its own: provide, provideOrNull and find go to parentScope and
 * give null or false when it is null. Module registration and bind do nothing, so modules stays
 * empty.
 */
package com.zendevia.di.android

import com.zendevia.di.GlobalDiScope
import com.zendevia.di.common.Key
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.module.DiModule
import com.zendevia.di.scope.DiScope
import java.util.LinkedHashSet
import java.util.UUID

internal class EmptyScope : DiScope {

    // until it is bound, lookups go on to the global scope
    override var parentScope: DiScope? = GlobalDiScope

    override val modules: MutableSet<DiModule> = LinkedHashSet()
    /**
     * A new random UUID for each instance keeps the ViewModel store keys of different EmptyScope
     * instances apart.
     */
    override val scopeId = UUID.randomUUID().toString()

    override fun <T> provide(key: Key<T>, parametersHolder: ParametersHolder): T? =
        parentScope?.provide(key, parametersHolder)

    override fun <T> provideOrNull(key: Key<T>, parametersHolder: ParametersHolder): T? =
        parentScope?.provideOrNull(key, parametersHolder)

    override fun <T> find(key: Key<T>): Boolean = parentScope?.find(key) ?: false

    override fun module(module: DiModule) = Unit

    override fun modules(vararg modules: DiModule) = Unit

    override fun modules(modules: List<DiModule>) = Unit

    override fun module(moduleLambda: DiModule.() -> Unit) = Unit

    override fun bind(scope: DiScope) = Unit
}
