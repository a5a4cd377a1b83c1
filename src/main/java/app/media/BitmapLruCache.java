/*
 * Memory cache of decoded images keyed by string and sized in bytes: each entry counts its bitmap
 * pixels plus its raw byte array.
 */
package app.media;

import android.content.Context;
import android.util.DisplayMetrics;

import android.util.LruCache;
import com.mitanix.dimelosdk.helpers.Image.CachedImageRequest;
import com.mitanix.dimelosdk.helpers.Image.ImageData;

public class BitmapLruCache extends LruCache<String, ImageData> implements CachedImageRequest.ImageCache {
    public BitmapLruCache(int maxSize) {
        super(maxSize);
    }


    public static int calculateCacheSize(Context context) {
        DisplayMetrics screenMetrics = context.getResources().getDisplayMetrics();
        // Room for three full-screen images at 4 bytes per pixel; a 1080x1920 screen gives
        // 1080*1920*3*4 = 24,883,200 bytes.
        return screenMetrics.widthPixels * screenMetrics.heightPixels * 3 * 4;
    }


    /* CachedImageRequest.ImageCache */
    @Override
    public ImageData getBitmap(String key) {
        return get(key);
    }

    @Override
    public void putBitmap(String key, ImageData bitmap) {
        put(key, bitmap);
    }


    /* LruCache */
    @Override
    protected int sizeOf(String key, ImageData bitmap) {
        return getEntrySize(key, bitmap);
    }

    protected int getEntrySize(String key, ImageData bitmap) {
        // Example: a 100x100 ARGB_8888 bitmap has 400 row bytes, so it counts 40,000 plus the
        // length of its byte array.
        return (bitmap.bitmap.getRowBytes() * bitmap.bitmap.getHeight()) + bitmap.bytes.length;
    }
}
