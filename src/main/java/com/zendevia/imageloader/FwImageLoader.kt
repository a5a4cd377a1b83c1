/*
 * Image loading contract behind the SDK's own loader, with disk-cache invalidation.
 */
package com.zendevia.imageloader

import android.widget.ImageView

interface FwImageLoader {
    fun load(url: String, imageView: ImageView, option: FwImageLoaderOption)

    fun invalidateDiskCacheIfNeeded()
}
