// Stand-in for ExoPlayer 2.17's upstream.cache.CacheEvictor (renamed package; no registry serves it).
package com.zendevia.android.exoplayer2.upstream.cache;

public interface CacheEvictor {
}
