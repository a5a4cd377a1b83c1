/*
 * Holds the settings for one image load: placeholder and error resource ids, the shape to draw,
 * and three callbacks that take no arguments. Builder collects the same six values through chained
 * setters, each returning the same Builder. Setters may be called in any order, repeated or
 * skipped. build then copies the current values into a new ImageLoaderConfig.
 */
package com.zendevia.imageloading

/**
 * imageViewShape has no default here, so calling the constructor directly must pass one, while
 * both resource ids default to 0.
 */
class ImageLoaderConfig(
    val placeholderResId: Int = 0,
    val errorResId: Int = 0,
    val imageViewShape: ImageViewShape,
    val onLoading: () -> Unit = { },
    val onLoadCompleted: () -> Unit = { },
    val onLoadFailed: () -> Unit = { }
) {

    class Builder {
        private var placeholderResId: Int = 0
        private var errorResId: Int = 0
        /**
         * Unlike the constructor, the builder starts from None, whose centerCrop is false.
         */
        private var imageViewShape: ImageViewShape = ImageViewShape.None()
        private var onLoading: () -> Unit = { }
        private var onLoadCompleted: () -> Unit = { }
        private var onLoadFailed: () -> Unit = { }

        fun placeholder(placeholderResId: Int): Builder {
            this.placeholderResId = placeholderResId
            return this
        }

        fun error(errorResId: Int): Builder {
            this.errorResId = errorResId
            return this
        }

        fun imageViewShape(imageViewShape: ImageViewShape): Builder {
            this.imageViewShape = imageViewShape
            return this
        }

        fun onLoading(onLoading: () -> Unit): Builder {
            this.onLoading = onLoading
            return this
        }

        fun onLoadCompleted(onLoadCompleted: () -> Unit): Builder {
            this.onLoadCompleted = onLoadCompleted
            return this
        }

        fun onLoadFailed(onLoadFailed: () -> Unit): Builder {
            this.onLoadFailed = onLoadFailed
            return this
        }

        /**
         * Each call makes a fresh config from the values at that moment, so one builder can yield
         * several configs.
         */
        fun build(): ImageLoaderConfig {
            return ImageLoaderConfig(
                placeholderResId = placeholderResId,
                errorResId = errorResId,
                imageViewShape = imageViewShape,
                onLoading = onLoading,
                onLoadCompleted = onLoadCompleted,
                onLoadFailed = onLoadFailed
            )
        }
    }
}
