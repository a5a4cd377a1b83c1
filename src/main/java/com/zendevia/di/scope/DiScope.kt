package com.zendevia.di.scope

import com.zendevia.di.common.DiNode
import com.zendevia.di.common.Key
import com.zendevia.di.module.DiModule

/**
 * A scope holds modules and can defer to a parent scope reached through parentScope.
 */
interface DiScope : DiNode {
    fun bind(scope: DiScope)

    fun <T> find(key: Key<T>): Boolean

    val modules: MutableSet<DiModule>

    var parentScope: DiScope?

    val scopeId: String

    fun module(module: DiModule)

    fun module(moduleLambda: DiModule.() -> Unit)

    fun modules(modules: List<DiModule>)

    fun modules(vararg modules: DiModule)
}
