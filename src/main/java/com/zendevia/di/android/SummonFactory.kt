/*
 * Finds a factory for a key: the first module in the component's scope whose canProvide accepts
 * the key supplies it, built with the given parameters, and otherwise the parent scope is asked,
 * giving null when neither yields one.
 */
package com.zendevia.di.android

import com.zendevia.di.common.Key
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.scope.ScopeComponent

fun ScopeComponent.summonFactory(key: Key<*>, parametersHolder: ParametersHolder): Any? {
    return let { component ->
        val module = component.scope.modules.find { it.canProvide(key) }
        val typeFactory = module?.factories?.toList()
            ?.find { it.first.toString() == key.toString() } // Keys are matched by their string form
            ?.second
        val viewModelFactory = typeFactory?.build(parametersHolder)

        viewModelFactory
            ?: component.scope.parentScope?.provideOrNull(key, parametersHolder) // Look up in the parent scope
    }
}

@JvmName("summonFactoryFor")
fun summonFactory(component: ScopeComponent, key: Key<*>, paramsHolder: ParametersHolder): Any? =
    component.summonFactory(key, paramsHolder)
