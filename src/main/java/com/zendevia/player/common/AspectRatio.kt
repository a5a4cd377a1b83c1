package com.zendevia.player.common

/**
 * Model used for storing a representation of a media items aspect ratio.
 * */
data class AspectRatio(
    val width: Int,
    val height: Int,
    val aspectRatioStr: String,
    val widthAspect: Int,
    val heightAspect: Int
)
