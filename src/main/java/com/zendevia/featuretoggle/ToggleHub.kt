package com.zendevia.featuretoggle

/**
 * init loads the toggles; getFlag and getAllFlags answer from the current state.
 */
interface ToggleHub {
    fun getAllFlags(): Set<Toggle>

    fun getFlag(name: String): Boolean

    suspend fun init()
}
