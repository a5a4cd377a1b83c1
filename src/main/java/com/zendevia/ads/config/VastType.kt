package com.zendevia.ads.config

/**
 * What a fetched VAST document turned out to be.
 */
internal enum class VastType {
    INLINE,
    WRAPPER,
    ERROR,
}
