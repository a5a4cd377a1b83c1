package com.zendevia.storage

/**
 * Small persistent values of the SDK, kept across app launches.
 */
interface KeyValueStorage {
    fun getString(key: String): String?

    fun getString(key: String, defaultValue: String): String

    fun getBoolean(key: String, defaultValue: Boolean): Boolean

    fun getLong(key: String, defaultValue: Long): Long

    fun setValue(key: String, value: String)

    fun setValue(key: String, value: Boolean)

    fun setValue(key: String, value: Long)

    fun clearValue(key: String)
}
