// Stand-in for ExoPlayer 2.17's source.ads.AdsLoader (renamed package; no registry serves it).
package com.zendevia.android.exoplayer2.source.ads;

import com.zendevia.android.exoplayer2.MediaItem;

public interface AdsLoader {
    /** Gives the ads loader for an item's ad settings. */
    interface Provider {
        AdsLoader getAdsLoader(MediaItem.AdsConfiguration adsConfiguration);
    }
}
