package com.zendevia.featuretoggle.internal

import com.zendevia.featuretoggle.Toggle

internal interface ToggleRepository {
    suspend fun getToggles(): Set<Toggle>
}

/**
 * A repository that also keeps the toggles last loaded from the server.
 */
internal interface LocalToggleRepository : ToggleRepository {
    fun saveToggles(toggles: Set<Toggle>)
}
