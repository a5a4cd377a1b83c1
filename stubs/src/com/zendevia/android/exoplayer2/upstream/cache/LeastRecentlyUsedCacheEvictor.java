// Stand-in for ExoPlayer 2.17's upstream.cache.LeastRecentlyUsedCacheEvictor (renamed package; no registry serves it).
package com.zendevia.android.exoplayer2.upstream.cache;

public final class LeastRecentlyUsedCacheEvictor implements CacheEvictor {
    public final long maxBytes;

    public LeastRecentlyUsedCacheEvictor(long maxBytes) {
        this.maxBytes = maxBytes;
    }
}
