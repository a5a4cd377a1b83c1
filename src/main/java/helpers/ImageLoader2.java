/*
 * Loads images by URL through one shared instance. load serves a bitmap from a 16-entry cache, or
 * fetches and decodes it on one background thread and posts the result to the main thread.
 * loadImage builds on load and remembers which URL each view last asked for, so a late result for
 * an older URL is not shown.
 */
package helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Fetches artwork by URL off the main thread and keeps the bitmaps it fetched. */
public class ImageLoader2 {
    private static final ImageLoader2 INSTANCE = new ImageLoader2();

    public interface LoadCallback {
        void onLoaded(String url, Bitmap bitmap, Bitmap icon);

        void onError(String url, Exception e);
    }

    /**
     * LruCache counts entries here, so it keeps the 16 most recently used bitmaps.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<>(16);
    /**
     * A single thread runs the fetches one after another, in the order they were asked for.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<ImageView, String> viewUrls = new WeakHashMap<>();

    public static ImageLoader2 getInstance() {
        return INSTANCE;
    }

    public Bitmap getCachedBitmap(String url) {
        return cache.get(url);
    }

    /** Shows the placeholder, then the artwork at url once it is fetched. */
    public static void loadImage(Context context, String url, ImageView view, int placeholder) {
        view.setImageResource(placeholder);
        // The URL is recorded before the empty check, so an empty URL also stops an earlier
        // pending load from replacing the placeholder.
        INSTANCE.viewUrls.put(view, url);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        INSTANCE.load(url, new LoadCallback() {
            @Override
            public void onLoaded(String loadedUrl, Bitmap bitmap, Bitmap icon) {
                // Example: a recycled view asked for A, then B; when A arrives the map holds B, so
                // A is not shown.
                if (url.equals(INSTANCE.viewUrls.get(view))) {
                    view.setImageBitmap(bitmap);
                }
            }

            @Override
            public void onError(String loadedUrl, Exception e) {
            }
        });
    }

    /** Calls back on the main thread with the bitmap, taken from the cache when it was fetched before. */
    public void load(String url, LoadCallback callback) {
        Bitmap cached = cache.get(url);
        if (cached != null) {
            // A cache hit calls back at once, on the caller's thread, with the same bitmap as both
            // arguments.
            callback.onLoaded(url, cached, cached);
            return;
        }
        executor.execute(() -> {
            try (InputStream in = new URL(url).openStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                // decodeStream returns null for data it cannot decode, and that case becomes an
                // error callback.
                if (bitmap == null) {
                    throw new IllegalArgumentException("not an image: " + url);
                }
                cache.put(url, bitmap);
                main.post(() -> callback.onLoaded(url, bitmap, bitmap));
            } catch (Exception e) {
                main.post(() -> callback.onError(url, e));
            }
        });
    }
}
