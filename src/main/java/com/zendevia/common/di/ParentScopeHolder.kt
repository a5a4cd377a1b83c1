package com.zendevia.common.di

import com.zendevia.di.scope.DiScope

/**
 * Holds the scope of an embedding view (feed or story block) that was destroyed while its player
 * screen was open; the screen, a child of that scope, clears its own link to it when it closes.
 */
class ParentScopeHolder {
    var scope: DiScope? = null
        private set

    fun setScope(scope: DiScope) {
        this.scope = scope
    }
}
