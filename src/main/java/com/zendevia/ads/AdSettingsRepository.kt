package com.zendevia.ads

/**
 * The ad settings that apply to the current feed; null when it shows no ads.
 */
interface AdSettingsRepository {

    suspend fun getEffectiveAdSettings(): AdSettings?
}
