/*
 * Builds an ImageLoader backed by Glide, using only the given context.
 */
package com.zendevia.imageloading.glide

import android.content.Context
import com.zendevia.imageloading.ImageLoader
import com.zendevia.imageloading.glide.internal.GlideImageLoader

object GlideImageLoaderFactory {

    fun createInstance(context: Context): ImageLoader {
        return GlideImageLoader(context)
    }
}
