/*
 * Resolves the CacheWindowManager registered in the global DI scope and builds an ImageLoader from
 * it and the context. If the registration is missing, error throws an IllegalStateException rather
 * than returning null.
 */
package com.zendevia.imageloading.firework

import android.content.Context
import com.zendevia.di.GlobalDiScope
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.imageloader.FwImageLoaderFactory
import com.zendevia.imageloading.ImageLoader
import com.zendevia.imageloading.firework.internal.FireworkImageLoader
import com.zendevia.storage.CacheWindowManager

object FireworkImageLoaderFactory {

    fun createInstance(context: Context): ImageLoader {
        // The empty qualifier selects the binding registered for the type alone.
        val key = createKey("", CacheWindowManager::class.java)
        val fwCacheWindowManager = GlobalDiScope.provide(key, ParametersHolder()) as CacheWindowManager?
            ?: error("No value found for type ${CacheWindowManager::class.java}")
        return FireworkImageLoader(FwImageLoaderFactory.create(context, fwCacheWindowManager))
    }
}
