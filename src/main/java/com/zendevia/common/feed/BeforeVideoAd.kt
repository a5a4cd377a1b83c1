/*
 * Wraps a Video as an ad feed element. Almost every FeedElement property is copied from the
 * wrapped video once, at construction. elementIsAd is fixed to true and elementLogo to null. The
 * copied members carry @Ignore, and the video is the only constructor field.
 */
package com.zendevia.common.feed

import com.zendevia.json.Ignore
import com.zendevia.json.SerializedName

data class BeforeVideoAd(
    @SerializedName("video", order = 0)
    private val video: Video,
) : FeedElement {
    companion object {
        const val serialVersionUID: Long = 1
    }

    @Ignore
    override val elementId: String? = video.elementId

    @Ignore
    override var elementFeedResource: FeedResource? = null

    @Ignore
    var adTagUrl: String? = null

    @Ignore
    override val elementVariant = video.elementVariant

    @Ignore
    override val elementShareUrl = video.elementShareUrl

    @Ignore
    override val elementCaption = video.elementCaption

    @Ignore
    override val elementIsFrameless = video.elementIsFrameless

    @Ignore
    override val elementVideoPosterUrl = video.elementVideoPosterUrl

    @Ignore
    override val elementVideoPosterId = video.elementVideoPosterId

    @Ignore
    override val elementHeight = video.elementHeight

    @Ignore
    override val elementInteractions = video.elementInteractions

    @Ignore
    override val elementWidth = video.elementWidth

    @Ignore
    override val elementLogo: String? = null

    @Ignore
    val badge = video.badge

    @Ignore
    val callToAction = video.callToAction

    @Ignore
    val duration = video.duration

    @Ignore
    val engagementUrl = video.engagementUrl

    @Ignore
    val hashtags = video.hashtags

    @Ignore
    val videoSubtitles = video.videoSubtitles

    @Ignore
    val products = video.products

    /**
     * This is read from the video on each access instead of being stored at construction, unlike
     * the copied values above.
     */
    override val elementUrl: String?
        get() = if (video.elementUrl != null) {
            video.elementUrl
        } else {
            null
        }

    @Ignore
    override val elementIsAd: Boolean = true

    /**
     * Equality and hashCode depend only on the wrapped video. Two ads with the same video but a
     * different adTagUrl or elementFeedResource compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BeforeVideoAd) return false

        if (video != other.video) return false

        return true
    }

    override fun hashCode(): Int {
        return video.hashCode()
    }

    override fun toString(): String {
        return "BeforeVideoAd(video=$video)"
    }


}
