package com.zendevia.featuretoggle.internal

import com.zendevia.featuretoggle.Toggle
import com.zendevia.featuretoggle.ToggleHub

/**
 * Shipped defaults, overridden by the stored toggles, overridden by the server's; what the server
 * sends is stored for the next launch.
 */
internal class CompositeToggleHub(
    private val defaultRepository: ToggleRepository,
    private val localRepository: LocalToggleRepository,
    private val remoteRepository: ToggleRepository,
) : ToggleHub {
    @Volatile
    private var toggles: Map<String, Boolean> = emptyMap()

    override fun getAllFlags(): Set<Toggle> = toggles.map { Toggle(it.key, it.value) }.toSet()

    override fun getFlag(name: String): Boolean = toggles[name] ?: false

    override suspend fun init() {
        toggles = (defaultRepository.getToggles() + localRepository.getToggles()).associate { it.key to it.value }
        val remote = remoteRepository.getToggles()
        if (remote.isNotEmpty()) {
            localRepository.saveToggles(remote)
            toggles = toggles + remote.associate { it.key to it.value }
        }
    }
}
