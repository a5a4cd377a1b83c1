/*
 * Builds the default loader, always handing it the application context rather than the context
 * passed in.
 */
package com.zendevia.imageloader

import android.content.Context
import com.zendevia.imageloader.internal.DefaultFwImageLoader
import com.zendevia.storage.CacheWindowManager

object FwImageLoaderFactory {
    fun create(context: Context, cacheWindowManager: CacheWindowManager): FwImageLoader =
        DefaultFwImageLoader(context.applicationContext, cacheWindowManager)
}
