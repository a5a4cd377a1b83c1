package com.zendevia.common.feed

import java.io.Serializable

/**
 * Where a feed's videos come from.
 */
sealed class FeedResource : Serializable {
    /**
     * The server's selection of videos for everyone.
     */
    object Discovery : FeedResource()

    data class Channel(val channelId: String) : FeedResource()

    data class Playlist(val channelId: String, val playlistId: String) : FeedResource()

    data class ChannelHashtag(val channelId: String, val hashtagFilter: String) : FeedResource()

    data class DynamicContent(val channelId: String, val parameters: Map<String, List<String>>) : FeedResource()

    data class Sku(val channelId: String, val productIds: List<String>) : FeedResource()

    data class SingleContent(val contentId: String) : FeedResource()

    /**
     * The video or livestream a share link points at.
     */
    data class ShareUrl(val url: String) : FeedResource()

    companion object {
        const val serialVersionUID = 1L
    }
}
