/*
 * Serves images from a caller-supplied memory cache and falls back to a network fetch through a
 * Volley RequestQueue, storing downloaded images back into the cache. fetch checks the cache
 * first. On a hit the listener gets the image at once. On a miss the listener first gets a null
 * placeholder flagged as network, then an ImageRequest is queued whose response listener reports
 * the image and fills the cache. A RequestConfiguration carries the response and header callbacks,
 * and the shared default one is cloned per call.
 */
package com.mitanix.dimelosdk.helpers.Image;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;

public class CachedImageRequest {

    RequestQueue requestQueue;
    RequestConfiguration defaultConfig;
    ImageCache imageCache;

    /**
     * Keyed by the request URL; getBitmap must return null on a miss for fetch to go to the
     * network.
     */
    public interface ImageCache {
        public void putBitmap(String uri, ImageData imageD);
        public ImageData getBitmap(String uri);
    }

    public CachedImageRequest(RequestConfiguration defaultConfig, RequestQueue requestQueue, ImageCache imageCache) {
        this.defaultConfig = defaultConfig;
        this.requestQueue = requestQueue;
        this.imageCache = imageCache;
    }

    public interface RequestListener {
        public void onImage(final ImageData imageD, boolean isNetwork);
        public void onError(VolleyError error);
    }

    public static class RequestConfiguration {
        public ImageRequest.ResponseListener responseListener = null;
        public ImageRequest.BuilderListener builderListener = null;

        public RequestConfiguration() {
        }

        @Override
        public RequestConfiguration clone() {
            return new RequestConfiguration(this.responseListener, this.builderListener);
        }

        public RequestConfiguration(ImageRequest.ResponseListener responseListener, ImageRequest.BuilderListener builderListener) {
            this.responseListener = responseListener;
            this.builderListener  = builderListener;
        }
    }

    public ImageData fetchWithDefaults(final String url, final RequestListener listener) {
        return fetch(url, null, listener);
    }

    public ImageData fetch(final String url, RequestConfiguration conf, final RequestListener listener) {
        if (conf == null) {
            // Cloned because the step below may assign a listener that captures this call's url
            // and listener; writing that into defaultConfig would carry it into later fetches. A
            // null defaultConfig would throw here.
            conf = this.defaultConfig.clone();
        }

        // A configuration that already has a responseListener is used as given, so its downloads
        // are neither cached nor reported to listener. When conf came from the caller, the
        // generated listener is stored in that caller's object.
        if (conf.responseListener == null) {
            conf.responseListener = new ImageRequest.ResponseListener()
            {
                @Override
                public void onError(VolleyError e)
                {
                    if (listener != null) {
                        listener.onError(e);
                    }
                }

                @Override
                public void onImage(final ImageData imageD)
                {
                    if (listener != null) {
                        listener.onImage(imageD, false);
                    }
                    // Cached after notifying, under the same url key that getBitmap reads.
                    imageCache.putBitmap(url, imageD);
                }
            };
        }

        ImageData cached = imageCache.getBitmap(url);
        if (cached != null) {
            if (listener != null) {
                listener.onImage(cached, false);
            }
            return cached;
        } else {
            if (listener != null) {
                // Tells the caller a download has started; isNetwork is true only for this null
                // placeholder, while the downloaded image later arrives with false.
                listener.onImage(null, true);
            }
            final ImageRequest imageRequest = new ImageRequest(url, conf.responseListener, conf.builderListener);
            this.requestQueue.add(imageRequest.getRequest());
        }
        // Null on a cache miss; the image arrives later through the listener.
        return null;
    }
}
