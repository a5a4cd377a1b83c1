// Stand-in for ExoPlayer 2.17's database.DatabaseProvider (renamed package; no registry serves it): where a cache keeps its index.
package com.zendevia.android.exoplayer2.database;

public interface DatabaseProvider {
}
