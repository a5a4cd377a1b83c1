/*
 * Converts feed elements into player Playables and derives their badge, resize mode and
 * call-to-action presence. FeedElement.toPlayable checks which of the four subtypes the element is
 * and hands off to that subtype's converter. Each converter turns a null duration into 0.0 and a
 * null URL into an empty string. The flags differ by type: only before-video ads are both autoplay
 * and vid-scale cards.
 */
package com.zendevia.uikit

import com.zendevia.common.ResizeMode
import com.zendevia.common.feed.BeforeVideoAd
import com.zendevia.common.feed.BetweenVideoAd
import com.zendevia.common.feed.FeedElement
import com.zendevia.common.feed.Livestream
import com.zendevia.common.feed.Video
import com.zendevia.common.video.VideoSubtitle
import com.zendevia.player.common.Playable
import com.zendevia.player.common.Subtitle

/**
 * An empty contentId makes each converter fall back to the element's elementId. For example, a
 * Video with elementId "v1" gets "v1" from toPlayable() and "c9" from toPlayable("c9"). The
 * Livestream branch ignores contentId.
 */
internal fun FeedElement.toPlayable(contentId: String = ""): Playable = when (this) {
    is Video -> toPlayable(contentId)
    is Livestream -> toPlayable()
    is BeforeVideoAd -> toPlayable(contentId)
    is BetweenVideoAd -> toPlayable(contentId)
}

/**
 * Plain videos get no ad tag and are neither autoplay nor a vid-scale card.
 */
private fun Video.toPlayable(contentId: String = ""): Playable {
    return Playable(
        contentId = contentId.ifEmpty { this.elementId },
        duration = this.duration ?: 0.0,
        variant = this.elementVariant,
        url = this.elementUrl ?: "",
        title = this.elementCaption,
        videoSubtitles = this.videoSubtitles.map { it.toSubtitle() },
        adTagUrl = "",
        isAutoPlayVideo = false,
        isVidScaleCard = false,
        engagementUrl = this.engagementUrl,
        hashtags = this.hashtags,
        videoWidth = this.elementWidth,
        videoHeight = this.elementHeight,
        feedElement = this,
    )
}

/**
 * The URL comes only from the replay, so a livestream without a replay gets an empty URL.
 * Engagement URL, hashtags and dimensions are left blank or zero.
 */
internal fun Livestream.toPlayable(): Playable {
    return Playable(
        contentId = this.elementId,
        duration = this.duration ?: 0.0,
        variant = this.elementVariant,
        url = this.replay?.replayUrl ?: "",
        title = this.elementCaption,
        isAutoPlayVideo = false,
        isVidScaleCard = false,
        engagementUrl = "",
        hashtags = emptyList(),
        videoHeight = 0,
        videoWidth = 0,
        videoSubtitles = this.videoSubtitles.map { it.toSubtitle() },
        feedElement = this
    )
}

/**
 * This is the only converter that forwards the element's own adTagUrl (a null one becomes ""). It
 * also sets both isAutoPlayVideo and isVidScaleCard to true.
 */
private fun BeforeVideoAd.toPlayable(contentId: String = ""): Playable {
    return Playable(
        contentId = contentId.ifEmpty { this.elementId },
        duration = this.duration ?: 0.0,
        variant = this.elementVariant,
        url = this.elementUrl ?: "",
        title = this.elementCaption,
        isAutoPlayVideo = true,
        isVidScaleCard = true,
        adTagUrl = this.adTagUrl ?: "",
        engagementUrl = this.engagementUrl,
        videoHeight = this.elementHeight,
        videoWidth = this.elementWidth,
        hashtags = this.hashtags,
        videoSubtitles = this.videoSubtitles.map { it.toSubtitle() },
        feedElement = this
    )
}

/**
 * Between-video ads autoplay but are not vid-scale cards, and they carry no ad tag.
 */
private fun BetweenVideoAd.toPlayable(contentId: String = ""): Playable {
    return Playable(
        contentId = contentId.ifEmpty { this.elementId },
        duration = this.duration ?: 0.0,
        variant = this.elementVariant,
        url = this.elementUrl ?: "",
        title = this.elementCaption,
        adTagUrl = "",
        isAutoPlayVideo = true,
        isVidScaleCard = false,
        engagementUrl = this.engagementUrl,
        videoHeight = this.elementHeight,
        videoWidth = this.elementWidth,
        hashtags = this.hashtags,
        feedElement = this
    )
}

/**
 * For Livestream the early return yields null; for other types a null badge stays null.
 */
internal fun FeedElement.getBadge(): String? {
    // For every type except Livestream, the when yields that element's badge, whatever its type,
    // and ?.toString() turns a non-null badge into its string form.
    return when (this) {
        is Video -> this.badge
        is Livestream -> return null
        is BeforeVideoAd -> this.badge
        is BetweenVideoAd -> this.badge
    }?.toString()
}

/**
 * Horizontal elements use FIT and all others use ZOOM.
 */
internal val FeedElement.resizeMode: ResizeMode
    get() = if (this.elementIsHorizontal) ResizeMode.FIT else ResizeMode.ZOOM

/**
 * Gives a three-way answer: true or false depending on whether callToAction is set, and null for a
 * Livestream instead of false.
 */
internal fun FeedElement.hasCta(): Boolean? {
    return when (this) {
        is Video -> this.callToAction != null
        is Livestream -> null
        is BeforeVideoAd -> this.callToAction != null
        is BetweenVideoAd -> this.callToAction != null
    }
}

/**
 * Passes key, locale and url to Subtitle in that order.
 */
private fun VideoSubtitle.toSubtitle(): Subtitle {
    return Subtitle(this.key, locale, this.url)
}
