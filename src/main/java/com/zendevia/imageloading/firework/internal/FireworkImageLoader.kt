/*
 * Adapts ImageLoaderConfig to FwImageLoaderOption. The shape picks which corners to round and a
 * radius, and those decide whether a rounded-corner transformer is attached. Placeholder, error
 * image, center crop and callbacks pass straight through.
 */
package com.zendevia.imageloading.firework.internal

import android.widget.ImageView
import com.zendevia.imageloader.FwImageLoader
import com.zendevia.imageloader.FwImageLoaderOption
import com.zendevia.imageloader.FwRoundedCorner
import com.zendevia.imageloader.transformers.FwImageLoaderRoundedCornerTransformer
import com.zendevia.imageloading.ImageLoader
import com.zendevia.imageloading.ImageLoaderConfig
import com.zendevia.imageloading.ImageViewShape

/**
 * The SDK's own ImageLoader, on top of its FwImageLoader: a shape becomes a corner-rounding
 * transformation (a circle rounds all corners by more than half the image).
 */
internal class FireworkImageLoader(private val fwImageLoader: FwImageLoader) : ImageLoader {

    override fun load(imageUrl: String, imageView: ImageView, imageLoadingConfig: ImageLoaderConfig) {
        val shape = imageLoadingConfig.imageViewShape
        // A RoundedCorner of radius 12 gives its four flags in order and 12f. None gives no
        // corner, so no transformer is attached and the radius is unused.
        val (corner, radius) = when (shape) {
            is ImageViewShape.None -> null to 0f
            is ImageViewShape.RoundedCorner -> FwRoundedCorner(
                shape.roundTopLeftCorner,
                shape.roundTopRightCorner,
                shape.roundBottomRightCorner,
                shape.roundBottomLeftCorner,
            ) to shape.radius.toFloat()
            is ImageViewShape.Circular -> FwRoundedCorner() to CIRCLE_RADIUS
        }
        // The transformer is built with the radius alone; it is handed this option on each
        // transform call, so it can read which corners to round from fwRoundedCorner.
        fwImageLoader.load(
            imageUrl,
            imageView,
            FwImageLoaderOption(
                placeholderResId = imageLoadingConfig.placeholderResId,
                errorResId = imageLoadingConfig.errorResId,
                centerCrop = shape.centerCrop,
                fwRoundedCorner = corner,
                transformer = corner?.let { FwImageLoaderRoundedCornerTransformer(radius) },
                onLoading = imageLoadingConfig.onLoading,
                onLoadCompleted = imageLoadingConfig.onLoadCompleted,
                onLoadFailed = imageLoadingConfig.onLoadFailed,
            ),
        )
    }

    /**
     * Delegates, so the wrapped loader decides whether its cache window has expired.
     */
    override fun invalidateDiskCacheIfNeeded() {
        fwImageLoader.invalidateDiskCacheIfNeeded()
    }

    private companion object {
        const val CIRCLE_RADIUS = 100_000f
    }
}
