/*
 * One media file of an ad: delivery, type, bitrate, size and URL. Unlike the other VAST types,
 * none of its fields has a default.
 */
package com.zendevia.core.vastparser.vast

data class VastMediaFile(
    val id: String,
    val delivery: String,
    val type: String,
    val bitrate: Int,
    val width: Int,
    val height: Int,
    val scalable: Boolean,
    val maintainAspectRatio: Boolean,
    val url: String,
)
