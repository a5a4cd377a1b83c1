/*
 * Implements `KeyValueStorage` over `SharedPreferences`. Reads return the stored value or the
 * given default, and each write or removal opens an editor and saves it with `apply`.
 */
package com.zendevia.storage.internal

import android.content.Context
import com.zendevia.storage.KeyValueStorage

/**
 * Backed by one private SharedPreferences file of the SDK.
 */
internal class KeyValueStorageImpl(context: Context) : KeyValueStorage {
    /**
     * The name is fixed and the mode private, so every instance reads and writes the same file of
     * the host app.
     */
    private val preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    override fun getString(key: String): String? = preferences.getString(key, null)

    /**
     * A missing key gives null from preferences, which is replaced by `defaultValue`.
     */
    override fun getString(key: String, defaultValue: String): String = preferences.getString(key, null) ?: defaultValue

    override fun getBoolean(key: String, defaultValue: Boolean): Boolean = preferences.getBoolean(key, defaultValue)

    override fun getLong(key: String, defaultValue: Long): Long = preferences.getLong(key, defaultValue)

    /**
     * `apply` updates the in-memory values at once and writes to disk in the background, so a read
     * right after a write already sees the new value.
     */
    override fun setValue(key: String, value: String) = preferences.edit().putString(key, value).apply()

    override fun setValue(key: String, value: Boolean) = preferences.edit().putBoolean(key, value).apply()

    override fun setValue(key: String, value: Long) = preferences.edit().putLong(key, value).apply()

    override fun clearValue(key: String) = preferences.edit().remove(key).apply()

    private companion object {
        const val PREFERENCES_NAME = "fw_sdk_key_value_storage"
    }
}
