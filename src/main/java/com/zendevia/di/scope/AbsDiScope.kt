package com.zendevia.di.scope

import com.zendevia.di.common.Key
import com.zendevia.di.module.DiModule
import com.zendevia.di.module.DiModuleImpl
import java.util.LinkedHashSet
import java.util.UUID

internal abstract class AbsDiScope : DiScope {
    private var parentScope: DiScope? = null
    /**
     * Insertion order is kept, so lookups try modules in the order they were added; a module
     * already present is not added twice.
     */
    private val modules: MutableSet<DiModule> = LinkedHashSet()
    private val scopeId: String = UUID.randomUUID().toString()

    override fun <T> find(key: Key<T>): Boolean {
        getModules().forEach {
            if (it.canProvide(key)) return true
        }

        // Falls back to the parent chain; with no parent the key is reported as not found.
        return getParentScope()?.find(key) ?: false
    }

    override fun module(moduleLambda: DiModule.() -> Unit) {
        val module = DiModuleImpl(this)
        module.moduleLambda()
        getModules().add(module)
    }

    override fun modules(vararg modules: DiModule) {
        getModules().addAll(modules)
    }

    override fun modules(modules: List<DiModule>) {
        getModules().addAll(modules)
    }

    /**
     * Attaches this scope to the module before registering it, unlike the list and vararg
     * overloads.
     */
    override fun module(module: DiModule) {
        module.setDiScope(this)
        getModules().add(module)
    }

    /**
     * Makes this scope the parent of the given scope, not the other way round.
     */
    override fun bind(scope: DiScope) {
        scope.setParentScope(this)
    }

    override fun getModules(): MutableSet<DiModule> {
        return modules
    }

    override fun getScopeId(): String {
        return scopeId
    }

    override fun getParentScope(): DiScope? {
        return parentScope
    }

    override fun setParentScope(parentScope: DiScope?) {
        this.parentScope = parentScope
    }
}
