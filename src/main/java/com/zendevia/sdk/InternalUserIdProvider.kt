/*
 * Returns a stable user id read from key-value storage. On first use it takes the id from the
 * older default SharedPreferences entry, or creates a fresh random UUID, then saves it so later
 * calls return the same value.
 */
package com.zendevia.sdk

import android.content.Context
import androidx.preference.PreferenceManager
import com.zendevia.storage.KeyValueStorage
import java.util.UUID

internal class InternalUserIdProvider(
    private val context: Context,
    private val keyValueStorage: KeyValueStorage
) {
    fun get(): String {
        var userId = keyValueStorage.getString(USER_ID_KEY, "")
        // An empty stored value means no id was saved yet; a blank legacy value is treated the
        // same as a missing one.
        if (userId.isEmpty()) {
            userId = getUserIdFromV1(context)
                // If there is no user, which means it is a new user create a new random userId
                .let { userIdFromDslV1 ->
                    if (userIdFromDslV1.isNullOrBlank()) {
                        UUID.randomUUID().toString()
                    } else {
                        userIdFromDslV1
                    }
                }
            keyValueStorage.setValue(USER_ID_KEY, userId)
        }

        return userId
    }

    private fun getUserIdFromV1(context: Context): String? {
        val sharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(context)
        return sharedPreferences.getString(USER_ID_V1_KEY, null)
    }

    companion object {
        private const val USER_ID_V1_KEY = "guest_id"
        private const val USER_ID_KEY = "user_generated_id_by_sdk_key"
    }
}
