package com.zendevia.featuretoggle.internal

import com.zendevia.featuretoggle.Toggle
import org.json.JSONObject

/**
 * Toggles as a JSON object of name to state, the form both the server and the storage use.
 */
internal class ToggleMapper {
    fun fromJson(json: JSONObject): Set<Toggle> = json.keys().asSequence().map { Toggle(it, json.getBoolean(it)) }.toSet()

    fun toJson(toggles: Set<Toggle>): JSONObject = JSONObject().apply { toggles.forEach { put(it.key, it.value) } }
}
