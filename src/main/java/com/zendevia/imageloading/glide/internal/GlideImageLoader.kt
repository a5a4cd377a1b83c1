/*
 * Maps ImageLoaderConfig onto a Glide request. The shape becomes a list of Glide transformations,
 * the placeholder and error resources go to the request, and a listener forwards success and
 * failure to the config's callbacks. Cache expiry is checked against the CacheWindowManager in the
 * global DI scope.
 */
package com.zendevia.imageloading.glide.internal

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.zendevia.di.GlobalDiScope
import com.zendevia.imageloading.ImageLoader
import com.zendevia.imageloading.ImageLoaderConfig
import com.zendevia.imageloading.ImageViewShape
import com.zendevia.storage.CacheWindowManager
import kotlin.concurrent.thread

/**
 * An ImageLoader on Glide, for host apps that already use Glide.
 */
internal class GlideImageLoader(private val context: Context) : ImageLoader {

    override fun load(imageUrl: String, imageView: ImageView, imageLoadingConfig: ImageLoaderConfig) {
        val shape = imageLoadingConfig.imageViewShape
        // Glide applies transformations in sequence, so a center crop happens before corners are
        // cut; a center-cropped Circular shape gives CenterCrop then CircleCrop.
        val transformations = listOfNotNull(
            if (shape.centerCrop) CenterCrop() else null,
            when (shape) {
                is ImageViewShape.None -> null
                is ImageViewShape.Circular -> CircleCrop()
                is ImageViewShape.RoundedCorner -> {
                    // Corners left unrounded get radius 0, e.g. radius 8 with only the top corners
                    // rounded gives 8f, 8f, 0f, 0f.
                    val radius = shape.radius.toFloat()
                    GranularRoundedCorners(
                        if (shape.roundTopLeftCorner) radius else 0f,
                        if (shape.roundTopRightCorner) radius else 0f,
                        if (shape.roundBottomRightCorner) radius else 0f,
                        if (shape.roundBottomLeftCorner) radius else 0f,
                    )
                }
            },
        )
        // Fires before the request is started, on the caller's thread.
        imageLoadingConfig.onLoading()
        var request = Glide.with(imageView).load(imageUrl)
            .placeholder(imageLoadingConfig.placeholderResId)
            .error(imageLoadingConfig.errorResId)
        if (transformations.isNotEmpty()) request = request.transform(*transformations.toTypedArray())
        request.listener(object : RequestListener<Drawable> {
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                imageLoadingConfig.onLoadFailed()
                // Returning false lets Glide still set the error drawable on the view.
                return false
            }

            override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                imageLoadingConfig.onLoadCompleted()
                // Returning false lets Glide set the image on the view as usual.
                return false
            }
        }).into(imageView)
    }

    override fun invalidateDiskCacheIfNeeded() {
        // With no CacheWindowManager registered there is nothing to check, so the disk cache is
        // left alone.
        val cacheWindowManager = GlobalDiScope.provideOrNull<CacheWindowManager>() ?: return
        if (cacheWindowManager.isCacheWindowExpired()) {
            // Glide requires clearDiskCache to run off the main thread, hence a dedicated thread;
            // the memory cache is not cleared here.
            thread(name = "fw-glide-cache-clear") { Glide.get(context).clearDiskCache() }
        }
    }
}
