// Stand-in for ExoPlayer 2.17's source.DefaultMediaSourceFactory (renamed package; no registry serves it). It keeps what it is given;
// the stand-in player builds no media sources.
package com.zendevia.android.exoplayer2.source;

import android.content.Context;
import com.zendevia.android.exoplayer2.source.ads.AdsLoader;
import com.zendevia.android.exoplayer2.ui.AdViewProvider;
import com.zendevia.android.exoplayer2.upstream.DataSource;

public final class DefaultMediaSourceFactory {
    private AdsLoader.Provider adsLoaderProvider;
    private AdViewProvider adViewProvider;

    public DefaultMediaSourceFactory(Context context) {
    }

    public DefaultMediaSourceFactory(DataSource.Factory dataSourceFactory) {
    }

    public DefaultMediaSourceFactory setAdsLoaderProvider(AdsLoader.Provider adsLoaderProvider) {
        this.adsLoaderProvider = adsLoaderProvider;
        return this;
    }

    public DefaultMediaSourceFactory setAdViewProvider(AdViewProvider adViewProvider) {
        this.adViewProvider = adViewProvider;
        return this;
    }
}
