/*
 * Maps an optional feed resource to tracking values: a type label, plus channel and playlist ids
 * when that kind of resource carries them. All three are computed once at construction and never
 * change afterwards.
 */
package com.zendevia.datatracking

import com.zendevia.common.feed.FeedResource

class FeedResourceInfoProvider(
    resource: FeedResource?,
) {

    val feedType: String

    val channelId: String?

    val playlistId: String?

    init {
        feedType = when (resource) {
            is FeedResource.DynamicContent -> "dynamic_content"
            is FeedResource.Channel -> "channel"
            is FeedResource.ChannelHashtag -> "channel_hashtag"
            // Discovery is matched by equality rather than with is, as a single instance.
            FeedResource.Discovery -> "discover"
            is FeedResource.Playlist -> "playlist"
            is FeedResource.ShareUrl -> "share_url"
            is FeedResource.Sku -> "sku"
            is FeedResource.SingleContent -> "single_content"
            // A missing resource gives an empty label, so feedType is never null; for example,
            // null yields feedType "" and both ids null.
            null -> ""
        }
        channelId = when (resource) {
            is FeedResource.Channel -> resource.channelId
            is FeedResource.ChannelHashtag -> resource.channelId
            is FeedResource.DynamicContent -> resource.channelId
            is FeedResource.Playlist -> resource.channelId
            is FeedResource.Sku -> resource.channelId
            FeedResource.Discovery, null,
            is FeedResource.ShareUrl,
            is FeedResource.SingleContent -> null
        }
        playlistId = when (resource) {
            is FeedResource.Playlist -> resource.playlistId
            // Only playlists carry a playlist id.
            FeedResource.Discovery,
            is FeedResource.Channel,
            is FeedResource.ChannelHashtag,
            is FeedResource.DynamicContent,
            is FeedResource.Sku,
            is FeedResource.ShareUrl,
            is FeedResource.SingleContent,
            null -> null
        }
    }
}
