/*
 * Keeps an insertion-ordered set of modules and an optional parent, and reports whether a key can
 * be provided by checking its own modules before walking up the parent chain. bind makes this
 * scope another scope's parent.
 */
package com.zendevia.di.scope

import com.zendevia.di.common.Key
import com.zendevia.di.module.DiModule
import com.zendevia.di.module.DiModuleImpl
import java.util.LinkedHashSet
import java.util.UUID

internal abstract class AbsDiScope : DiScope {
    override var parentScope: DiScope? = null
    override val modules: MutableSet<DiModule> = LinkedHashSet()
    override val scopeId: String = UUID.randomUUID().toString()

    override fun <T> find(key: Key<T>): Boolean {
        modules.forEach {
            if (it.canProvide(key)) return true
        }

        // At the root, with no parent, the answer is false.
        return parentScope?.find(key) ?: false
    }

    override fun module(moduleLambda: DiModule.() -> Unit) {
        val module = DiModuleImpl(this)
        module.moduleLambda()
        modules.add(module)
    }

    /**
     * Unlike module(DiModule), these overloads add modules without calling setDiScope.
     */
    override fun modules(vararg modules: DiModule) {
        this.modules.addAll(modules)
    }

    override fun modules(modules: List<DiModule>) {
        this.modules.addAll(modules)
    }

    override fun module(module: DiModule) {
        module.setDiScope(this)
        modules.add(module)
    }

    override fun bind(scope: DiScope) {
        scope.parentScope = this
    }
}
