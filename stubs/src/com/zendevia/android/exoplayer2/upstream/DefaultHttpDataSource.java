// Stand-in for ExoPlayer 2.17's upstream.DefaultHttpDataSource (renamed package; no registry serves it).
package com.zendevia.android.exoplayer2.upstream;

public final class DefaultHttpDataSource implements DataSource {
    private DefaultHttpDataSource() {
    }

    public static final class Factory implements DataSource.Factory {
        private boolean allowCrossProtocolRedirects;

        public Factory setAllowCrossProtocolRedirects(boolean allowCrossProtocolRedirects) {
            this.allowCrossProtocolRedirects = allowCrossProtocolRedirects;
            return this;
        }
    }
}
