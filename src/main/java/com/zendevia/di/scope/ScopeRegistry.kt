package com.zendevia.di.scope

import java.util.concurrent.ConcurrentHashMap

/**
 * The scopes bound at the moment, by id, so that a screen can find its parent scope from the id
 * passed in its arguments or intent.
 */
internal object ScopeRegistry {
    private val scopes = ConcurrentHashMap<String, DiScope>()

    fun register(scope: DiScope) {
        scopes[scope.scopeId] = scope
    }

    fun unregister(scopeId: String) {
        scopes.remove(scopeId)
    }

    fun find(scopeId: String): DiScope? = scopes[scopeId]
}
