/*
 * Helpers that choose which poster and which video file a feed element uses. JvmName fixes the
 * Java class name to FeedElementKt.
 */
@file:JvmName("FeedElementKt")

package com.zendevia.common.feed

import com.zendevia.common.video.VideoFiles
import com.zendevia.common.video.VideoPoster

private fun VideoPoster.isSupportedFormat(): Boolean {
    // The match ignores case, so JPG and jpg both qualify. A null format does not.
    return format.equals(FORMAT_JPG, ignoreCase = true)
}

internal fun List<VideoPoster>.pickPoster(fallbackThumbnailUrl: String?): VideoPoster {
    val supported = firstOrNull { it.isSupportedFormat() }
    // This never returns null. Without a jpg poster, including on an empty list, it builds a
    // placeholder poster whose url may itself be null.
    return supported ?: VideoPoster(
        id = "thumbnail_url",
        format = null,
        url = fallbackThumbnailUrl
    )
}

// Prefers the first HEVC file; otherwise falls back to the last H.264 file seen.
internal fun List<VideoFiles>.pickVideoUrl(): String? {
    var h264Url: String? = null

    for (file in this) {
        when (file.format) {
            // The first HEVC entry ends the scan even if its fileUrl is null. For example, [h264
            // a, hevc null, hevc b] returns a.
            FORMAT_HEVC -> return file.fileUrl ?: h264Url
            FORMAT_H264 -> h264Url = file.fileUrl
        }
    }

    return h264Url
}
private const val FORMAT_HEVC = "hevc"
private const val FORMAT_H264 = "h264"
private const val FORMAT_JPG = "jpg"
private const val FRAMELESS = "frameless"
