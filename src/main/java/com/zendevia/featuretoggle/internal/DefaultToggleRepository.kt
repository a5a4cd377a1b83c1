package com.zendevia.featuretoggle.internal

import android.content.Context
import com.zendevia.featuretoggle.Toggle

/**
 * The toggles the SDK ships with: none is switched on until the server or storage says so.
 */
internal class DefaultToggleRepository(@Suppress("unused") private val context: Context) : ToggleRepository {
    override suspend fun getToggles(): Set<Toggle> = emptySet()
}
