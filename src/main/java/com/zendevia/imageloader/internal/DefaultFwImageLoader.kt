/*
 * Loads one image per call. load marks the view with its URL and shows the placeholder on the
 * caller's thread. A pool worker then takes the bitmap from memory, then disk, then network, and
 * the main thread applies it. fetch owns the disk directory under cacheDir.
 * invalidateDiskCacheIfNeeded wipes both caches once the cache window has expired.
 */
package com.zendevia.imageloader.internal

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.util.LruCache
import android.widget.ImageView
import com.zendevia.imageloader.FwImageLoader
import com.zendevia.imageloader.FwImageLoaderOption
import com.zendevia.storage.CacheWindowManager
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors

/**
 * Downloads images on a small thread pool, keeps them on disk (cacheDir) and in memory, and sets
 * them on the image view on the main thread unless the view was handed another URL meanwhile.
 */
internal class DefaultFwImageLoader(
    context: Context,
    private val cacheWindowManager: CacheWindowManager,
) : FwImageLoader {
    private val diskCache = File(context.cacheDir, DISK_CACHE_DIR)
    /**
     * LruCache counts entries by default, so it holds at most 64 bitmaps, stored before any
     * transformation.
     */
    private val memoryCache = LruCache<String, Bitmap>(MEMORY_CACHE_ENTRIES)
    private val executor = Executors.newFixedThreadPool(THREADS)
    private val mainHandler = Handler(Looper.getMainLooper())

    override fun load(url: String, imageView: ImageView, option: FwImageLoaderOption) {
        // The tag records the latest URL asked for on this view; a finished load is applied only
        // while it still matches.
        imageView.setTag(TAG_KEY, url)
        if (option.centerCrop) imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        if (option.placeholderResId != 0) imageView.setImageResource(option.placeholderResId)
        option.onLoading()
        executor.execute {
            val bitmap = try {
                // An IOException from the network or the disk counts as a failed load.
                memoryCache.get(url) ?: fetch(url)?.also { memoryCache.put(url, it) }
            } catch (e: IOException) {
                null
            }
            // The transformer runs on the worker for each request, so the cached bitmap stays
            // untransformed.
            val shown = bitmap?.let { option.transformer?.transform(it, option) ?: it }
            mainHandler.post {
                // A view reused for another URL drops this result, and neither callback fires for
                // it.
                if (imageView.getTag(TAG_KEY) != url) return@post
                if (shown != null) {
                    imageView.setImageBitmap(shown)
                    option.onLoadCompleted()
                } else {
                    if (option.errorResId != 0) imageView.setImageResource(option.errorResId)
                    option.onLoadFailed()
                }
            }
        }
    }

    override fun invalidateDiskCacheIfNeeded() {
        if (cacheWindowManager.isCacheWindowExpired()) {
            diskCache.deleteRecursively()
            memoryCache.evictAll()
        }
    }

    private fun fetch(url: String): Bitmap? {
        // The name is the URL's hash plus its length, e.g. a 40-character URL gives a name ending
        // in _40. An existing file is reused with no request.
        val file = File(diskCache, Integer.toHexString(url.hashCode()) + "_" + url.length)
        if (!file.exists()) {
            diskCache.mkdirs()
            val connection = URL(url).openConnection() as HttpURLConnection
            try {
                if (connection.responseCode !in 200..299) return null
                // Downloading to a temp file and renaming it means a partial download never sits
                // under the final name.
                val temp = File.createTempFile(file.name, ".tmp", diskCache)
                try {
                    connection.inputStream.use { input -> temp.outputStream().use { input.copyTo(it) } }
                    temp.renameTo(file)
                } finally {
                    temp.delete()
                }
            } finally {
                connection.disconnect()
            }
        }
        return BitmapFactory.decodeFile(file.path)
    }

    private companion object {
        const val DISK_CACHE_DIR = "fw_image_cache"
        const val MEMORY_CACHE_ENTRIES = 64
        const val THREADS = 3
        val TAG_KEY = "fw_image_url".hashCode() or 0x7e000000
    }
}
