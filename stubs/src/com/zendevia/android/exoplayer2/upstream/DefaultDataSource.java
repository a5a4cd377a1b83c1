// Stand-in for ExoPlayer 2.17's upstream.DefaultDataSource (renamed package; no registry serves it).
package com.zendevia.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSource implements DataSource {
    private DefaultDataSource() {
    }

    public static final class Factory implements DataSource.Factory {
        public Factory(Context context) {
        }
    }
}
