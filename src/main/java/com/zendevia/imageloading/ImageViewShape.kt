/*
 * A closed set of shapes for a loaded image: plain, rounded corners or circular, each with a
 * centerCrop flag that defaults to false.
 */
package com.zendevia.imageloading

sealed interface ImageViewShape {
    val centerCrop: Boolean

    data class None(
        override val centerCrop: Boolean = false
    ) : ImageViewShape

    /**
     * All four corners default to rounded, and radius defaults to 0.
     */
    data class RoundedCorner(
        val roundTopLeftCorner: Boolean = true,
        val roundTopRightCorner: Boolean = true,
        val roundBottomRightCorner: Boolean = true,
        val roundBottomLeftCorner: Boolean = true,
        val radius: Int = 0,
        override val centerCrop: Boolean = false
    ) : ImageViewShape

    data class Circular(
        override val centerCrop: Boolean = false
    ) : ImageViewShape
}
