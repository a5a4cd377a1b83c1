package com.zendevia.di.functions

import com.zendevia.di.GlobalDiScope
import com.zendevia.di.common.DiParameter
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.module.DiModule
import com.zendevia.di.module.DiModuleImpl
import com.zendevia.di.scope.DefaultDiScope
import com.zendevia.di.scope.DiScope
import com.zendevia.di.scope.ScopeRegistry

/**
 * A module whose bindings resolve their dependencies from the global scope until it is added to
 * another scope with DiScope.module.
 */
fun module(block: DiModule.() -> Unit): DiModule = DiModuleImpl(GlobalDiScope).apply(block)

/**
 * Registers the SDK's modules in the global scope.
 */
fun startDi(block: DiScope.() -> Unit) {
    GlobalDiScope.block()
}

/**
 * A new scope; until it is bound (ScopeComponent.bindDi) its lookups go on to the global scope.
 */
fun scope(block: DiModule.() -> Unit): DiScope = DefaultDiScope().apply { parentScope = GlobalDiScope; module(block) }

fun scope(module: DiModule): DiScope = DefaultDiScope().apply { parentScope = GlobalDiScope; module(module) }

fun parametersOf(vararg parameters: DiParameter): ParametersHolder = ParametersHolder(parameters.toList())

/**
 * True while a scope with this id is bound.
 */
fun String.isScopeValid(): Boolean = ScopeRegistry.find(this) != null
