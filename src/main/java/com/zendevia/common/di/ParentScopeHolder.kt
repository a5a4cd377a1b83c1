package com.zendevia.common.di

import com.zendevia.di.scope.DiScope

/**
 * The scope of the embedding view (feed or story block) that opened a player screen; the screen
 * drops its own scope's link to it when it closes.
 */
class ParentScopeHolder(val scope: DiScope?)
