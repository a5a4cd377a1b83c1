/*
 * Immutable record of one video's identity, size, ad and call-to-action flags, hashtags and feed
 * placement, carried inside analytics events.
 */
package com.zendevia.analyticsevents

import java.io.Serializable

data class VideoInfo(
    val id: String,
    val caption: String,
    val duration: Double,
    val badge: String?,
    val playerHeight: Int?,
    val playerWidth: Int?,
    val hasCta: Boolean,
    val isAd: Boolean,
    val hashtags: List<String>,
    val feedType: String,
    val channelId: String?,
    val playlistId: String?,
    val feedId: String
) : Serializable {
    companion object {
        /**
         * As a const, this compiles to a static field, pinning the Java serialization version.
         */
        const val serialVersionUID = 1L
    }
}
