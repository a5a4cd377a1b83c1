package com.zendevia.storage

import com.zendevia.storage.internal.CacheWindowManagerImpl

public object CacheWindowManagerFactory {
    /**
     * Creates a new instance of [CacheWindowManager].
     * @param keyValueStorage: Required for persistence.
     * @param duration: Cache window duration.
     */
    public fun create(keyValueStorage: KeyValueStorage, duration: Long): CacheWindowManager {
        // Duration is passed through unchanged; its unit and range are left to the implementation.
        return CacheWindowManagerImpl(keyValueStorage = keyValueStorage, duration = duration)
    }
}
