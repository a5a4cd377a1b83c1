// Stand-in for the IMA ads SDK's AdErrorEvent (com.google.ads.interactivemedia.v3.api; no registry serves the SDK).
package com.google.ads.interactivemedia.v3.api;

public interface AdErrorEvent {
    AdError getError();

    /** Receives ad errors. */
    interface AdErrorListener {
        void onAdError(AdErrorEvent adErrorEvent);
    }
}
