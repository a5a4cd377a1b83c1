/*
 * Which corners to round; all four are rounded by default.
 */
package com.zendevia.imageloader

data class FwRoundedCorner(
    val roundTopLeftCorner: Boolean = true,
    val roundTopRightCorner: Boolean = true,
    val roundBottomRightCorner: Boolean = true,
    val roundBottomLeftCorner: Boolean = true,
)
