// Stand-in for ExoPlayer 2.17's upstream.cache.SimpleCache (renamed package; no registry serves it): a cache in a folder; the stand-in
// player reads no media, so nothing is ever written to it.
package com.zendevia.android.exoplayer2.upstream.cache;

import com.zendevia.android.exoplayer2.database.DatabaseProvider;
import java.io.File;

public final class SimpleCache implements Cache {
    public final File cacheDir;

    public SimpleCache(File cacheDir, CacheEvictor evictor, DatabaseProvider databaseProvider) {
        this.cacheDir = cacheDir;
    }
}
