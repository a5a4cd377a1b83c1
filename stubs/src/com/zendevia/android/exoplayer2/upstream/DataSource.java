// Stand-in for ExoPlayer 2.17's upstream.DataSource (renamed package; no registry serves it). The stand-in player reads no media, so
// a data source has nothing to open.
package com.zendevia.android.exoplayer2.upstream;

public interface DataSource {
    /** Makes data sources for a player. */
    interface Factory {
    }
}
