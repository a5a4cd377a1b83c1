package com.zendevia.player.common

import com.zendevia.common.feed.FeedElement
import com.zendevia.player.player.layout.VideoPlayerLayoutState

/**
 * What a player plays, made from a feed element (uikit toPlayable). The players read it through
 * id, uri, adTagUri, autoplay, isAd, isHls, subtitles, width and height.
 */
data class Playable(
    val contentId: String?,
    val duration: Double,
    val variant: String?,
    val url: String,
    val title: String?,
    val videoSubtitles: List<Subtitle> = emptyList(),
    val adTagUrl: String = "",
    val isAutoPlayVideo: Boolean,
    val isVidScaleCard: Boolean,
    val engagementUrl: String,
    val hashtags: List<String>,
    val videoWidth: Int?,
    val videoHeight: Int?,
    val feedElement: FeedElement,
    val clip: Clip = Clip.emptyClip(),
    val triggers: List<PlayableTrigger> = emptyList()
) {
    val id: String get() = contentId.orEmpty()
    val uri: String get() = url
    val adTagUri: String get() = adTagUrl
    val autoplay: Boolean get() = isAutoPlayVideo
    val isAd: Boolean get() = feedElement.elementIsAd
    val isHls: Boolean get() = url.substringBefore('?').endsWith(".m3u8")
    val subtitles: List<Subtitle> get() = videoSubtitles
    val width: Int? get() = videoWidth
    val height: Int? get() = videoHeight

    /**
     * Set by the player that plays it, read when a tracking event is built.
     */
    var currentVideoPlayerLayoutState: () -> VideoPlayerLayoutState = { VideoPlayerLayoutState.DEFAULT }
    var initialVideoPlayerLayoutState: () -> VideoPlayerLayoutState = { VideoPlayerLayoutState.DEFAULT }
}
