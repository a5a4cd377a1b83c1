/*
 * An image view that loads a URL through an ImageLoader supplied from outside and records whether
 * the last load completed. setImageLoader must run before load, because with no loader load builds
 * a config and then does nothing. The loader's callbacks update isLoaded, which isLoaded()
 * reports.
 */
package com.zendevia.uikit

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.zendevia.imageloading.ImageLoader
import com.zendevia.imageloading.ImageLoaderConfig
import com.zendevia.imageloading.ImageViewShape
import com.zendevia.imageloading.RoundedCorner

public class FireworkImageView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attributeSet, defStyleAttr) {

    private var imageLoader: ImageLoader? = null
    /**
     * Set to false when loading starts or fails, and to true only when loading completes.
     */
    private var isLoaded: Boolean = false

    private fun RoundedCorner.toImageShapeRoundedCorner(radius: Int): ImageViewShape.RoundedCorner =
        ImageViewShape.RoundedCorner(
            this.roundTopLeftCorner,
            this.roundTopRightCorner,
            this.roundBottomRightCorner,
            this.roundBottomLeftCorner,
            radius
        )

    /**
     * A null url returns at once and leaves isLoaded unchanged. With no corner the image gets
     * ImageViewShape.None(true); otherwise the chosen corners are rounded with the given radius,
     * which defaults to 5.
     */
    internal fun load(url: String?, corner: RoundedCorner? = null, radius: Int = DEFAULT_RADIUS) {
        if (url == null) return
        val imageLoaderConfig = ImageLoaderConfig.Builder()
            .imageViewShape(corner?.toImageShapeRoundedCorner(radius) ?: ImageViewShape.None(true))
            .onLoading { isLoaded = false }
            .onLoadCompleted { isLoaded = true }
            .onLoadFailed { isLoaded = false }
            .build()

        imageLoader?.load(
            url,
            this,
            imageLoaderConfig
        )
    }

    public fun setImageLoader(imageLoader: ImageLoader) {
        this.imageLoader = imageLoader
    }

    public fun isLoaded(): Boolean = isLoaded

    public companion object {
        private const val DEFAULT_RADIUS = 5
    }
}
