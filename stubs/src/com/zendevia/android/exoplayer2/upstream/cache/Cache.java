// Stand-in for ExoPlayer 2.17's upstream.cache.Cache (renamed package; no registry serves it).
package com.zendevia.android.exoplayer2.upstream.cache;

public interface Cache {
}
