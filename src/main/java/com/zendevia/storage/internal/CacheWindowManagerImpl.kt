/*
 * Tracks a cache window by its start time, kept in `KeyValueStorage`. The first call records the
 * start; later calls report expiry once `duration` has passed and then restart the window from the
 * current time.
 */
package com.zendevia.storage.internal

import com.zendevia.storage.CacheWindowManager
import com.zendevia.storage.KeyValueStorage

internal class CacheWindowManagerImpl(
    private val keyValueStorage: KeyValueStorage,
    private val duration: Long,
    private val now: () -> Long = System::currentTimeMillis,
) : CacheWindowManager {

    override fun isCacheWindowExpired(): Boolean {
        val windowStart = keyValueStorage.getLong(WINDOW_START_KEY, 0L)
        val currentTime = now()
        // Zero means no start is stored yet, so the first call only records the current time and
        // reports that the window has not expired.
        if (windowStart == 0L) {
            keyValueStorage.setValue(WINDOW_START_KEY, currentTime)
            return false
        }
        // For example, with a duration of 1000 and a start of 5000, a time of 5999 gives 999 and
        // no expiry; 6000 gives 1000, which reports expiry and moves the start to 6000.
        if (currentTime - windowStart < duration) return false
        keyValueStorage.setValue(WINDOW_START_KEY, currentTime)
        return true
    }

    private companion object {
        const val WINDOW_START_KEY = "fw_cache_window_start"
    }
}
