package com.zendevia.storage

/**
 * Tells when a disk cache has outlived its window and must be cleared.
 */
interface CacheWindowManager {
    /**
     * True once the window that began with the first call (or the last expiry) has passed; a true
     * answer starts a new window.
     */
    fun isCacheWindowExpired(): Boolean
}
