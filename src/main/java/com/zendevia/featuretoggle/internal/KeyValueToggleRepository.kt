/*
 * Keeps the last server toggles in key-value storage as one JSON string under a fixed key, written
 * by saveToggles and read back by getToggles.
 */
package com.zendevia.featuretoggle.internal

import com.zendevia.featuretoggle.Toggle
import com.zendevia.storage.KeyValueStorage
import org.json.JSONException
import org.json.JSONObject

internal class KeyValueToggleRepository(
    private val storage: KeyValueStorage,
    private val mapper: ToggleMapper,
) : LocalToggleRepository {

    /**
     * Nothing stored gives an empty set; a stored string that fails to parse is cleared, so it
     * fails only once.
     */
    override suspend fun getToggles(): Set<Toggle> {
        val stored = storage.getString(TOGGLES_KEY) ?: return emptySet()
        return try {
            mapper.fromJson(JSONObject(stored))
        } catch (e: JSONException) {
            storage.clearValue(TOGGLES_KEY)
            emptySet()
        }
    }

    override fun saveToggles(toggles: Set<Toggle>) {
        storage.setValue(TOGGLES_KEY, mapper.toJson(toggles).toString())
    }

    private companion object {
        const val TOGGLES_KEY = "fw_feature_toggles"
    }
}
