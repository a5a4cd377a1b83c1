package com.zendevia.imageloading

import android.widget.ImageView

/**
 * Loads images from URLs into image views. The host app may hand the SDK its own implementation.
 */
interface ImageLoader {
    fun load(imageUrl: String, imageView: ImageView, imageLoadingConfig: ImageLoaderConfig)

    /**
     * Clears the loader's disk cache when its cache window has passed.
     */
    fun invalidateDiskCacheIfNeeded()
}
