/*
 * Holds a standalone ad video from the feed and adapts its raw fields to FeedElement. Nullable
 * inputs become defaults at construction: a missing share link and caption turn into empty
 * strings, and the poster falls back to the thumbnail. The playable URL is picked through
 * pickVideoUrl on every read. fileUrl is the last resort, and callers may assign it afterwards.
 * Equality and hashing cover the constructor fields but none of the properties declared in the
 * body.
 */
package com.zendevia.common.feed

import com.zendevia.common.Interaction
import com.zendevia.common.cta.CallToAction
import com.zendevia.common.product.Product
import com.zendevia.common.video.Badge
import com.zendevia.common.video.VideoFiles
import com.zendevia.common.video.VideoPoster
import com.zendevia.json.Ignore
import com.zendevia.json.SerializedName

data class BetweenVideoAd(
    @SerializedName("id", order = 0)
    private val id: String,
    @SerializedName("videoFiles", order = 1)
    private val videoFiles: List<VideoFiles>,
    @SerializedName("videoType", order = 2)
    private val videoType: String?,
    @SerializedName("caption", order = 3)
    private val caption: String?,
    @SerializedName("variant", order = 4)
    private val variant: String,
    @SerializedName("share", order = 5)
    private val share: ShareLink? = null,
    @SerializedName("thumbnailUrl", order = 6)
    val thumbnailUrl: String,
    @SerializedName("videoPosters", order = 7)
    private val videoPosters: List<VideoPoster>,
    @SerializedName("products", order = 8)
    val products: List<Product>?,
    @SerializedName("callToAction", order = 9)
    val callToAction: CallToAction?,
    @SerializedName("duration", order = 10)
    val duration: Double?,
    @SerializedName("badge", order = 11)
    var badge: Badge?,
    @SerializedName("engagementUrl", order = 12)
    val engagementUrl: String,
    @SerializedName("hashtags", order = 15)
    val hashtags: List<String> = emptyList(),
    @SerializedName("height", order = 16)
    private val height: Int? = null,
    @SerializedName("width", order = 17)
    private val width: Int? = null,
    @SerializedName("vast_tag", order = 18)
    val vastTag: String? = null,
) : FeedElement {
    companion object {
        const val serialVersionUID: Long = 1
    }

    @Ignore
    override val elementId: String? = id

    @Ignore
    override var elementFeedResource: FeedResource? = null

    @Ignore
    override val elementVariant: String = variant

    /**
     * Fallback URL used when no supported video file is available.
     */
    @Ignore
    var fileUrl: String? = null

    /**
     * When share is null, or its link is, the result is an empty string rather than null.
     */
    @Ignore
    override val elementShareUrl = share?.shareLink ?: ""

    @Ignore
    override val elementCaption = caption ?: ""

    /**
     * This is an exact, case-sensitive match, so "Frameless" or a null videoType gives false.
     */
    @Ignore
    override val elementIsFrameless = videoType == "frameless"

    /**
     * This is evaluated once during construction. The constructor properties are already set by
     * then, so pickPoster sees the final list. With no jpg poster, the value is thumbnailUrl.
     */
    @Ignore
    override val elementVideoPosterUrl = getPoster().url

    /**
     * This calls pickPoster a second time. The selection is deterministic for the same list, so
     * the id and url come from the same poster. In the fallback case the id is the literal
     * thumbnail_url.
     */
    @Ignore
    override val elementVideoPosterId = getPoster().id

    @Ignore
    override val elementHeight = height

    /**
     * Ads carry no interactions, so this is always an empty list.
     */
    @Ignore
    override val elementInteractions = emptyList<Interaction>()

    @Ignore
    override val elementWidth = width

    @Ignore
    override val elementLogo: String? = null

    /**
     * This is computed on each read, so a fileUrl assigned after construction is picked up. For
     * files [h264 a, hevc b] it returns b. fileUrl is used only when pickVideoUrl yields null.
     */
    override val elementUrl: String?
        get() {
            return videoFiles.pickVideoUrl() ?: fileUrl
        }

    @Ignore
    override val elementIsAd: Boolean = true

    private fun getPoster(): VideoPoster {
        return videoPosters.pickPoster(thumbnailUrl)
    }
    /**
     * Combines every constructor field in declaration order with the usual multiplier of 31, and a
     * null adds 0. It must stay in step with equals below, so a new constructor field has to be
     * added to both.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + videoFiles.hashCode()
        result = 31 * result + (videoType?.hashCode() ?: 0)
        result = 31 * result + (caption?.hashCode() ?: 0)
        result = 31 * result + variant.hashCode()
        result = 31 * result + (share?.hashCode() ?: 0)
        result = 31 * result + thumbnailUrl.hashCode()
        result = 31 * result + videoPosters.hashCode()
        result = 31 * result + (products?.hashCode() ?: 0)
        result = 31 * result + (callToAction?.hashCode() ?: 0)
        result = 31 * result + (duration?.hashCode() ?: 0)
        result = 31 * result + (badge?.hashCode() ?: 0)
        result = 31 * result + engagementUrl.hashCode()
        result = 31 * result + hashtags.hashCode()
        result = 31 * result + (height?.hashCode() ?: 0)
        result = 31 * result + (width?.hashCode() ?: 0)
        result = 31 * result + (vastTag?.hashCode() ?: 0)
        return result
    }
    /**
     * Compares field by field, matching hashCode. fileUrl and elementFeedResource are left out, so
     * ads that differ only in those are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BetweenVideoAd) return false

        if (id != other.id) return false
        if (videoFiles != other.videoFiles) return false
        if (videoType != other.videoType) return false
        if (caption != other.caption) return false
        if (variant != other.variant) return false
        if (share != other.share) return false
        if (thumbnailUrl != other.thumbnailUrl) return false
        if (videoPosters != other.videoPosters) return false
        if (products != other.products) return false
        if (callToAction != other.callToAction) return false
        if (duration != other.duration) return false
        if (badge != other.badge) return false
        if (engagementUrl != other.engagementUrl) return false
        if (hashtags != other.hashtags) return false
        if (height != other.height) return false
        if (width != other.width) return false
        if (vastTag != other.vastTag) return false

        return true
    }
    /**
     * Prints every constructor field, private ones included, but not fileUrl or
     * elementFeedResource.
     */
    override fun toString(): String {
        return "BetweenVideoAd(id=$id, videoFiles=$videoFiles, videoType=$videoType, caption=$caption, variant=$variant, share=$share, thumbnailUrl=$thumbnailUrl, videoPosters=$videoPosters, products=$products, callToAction=$callToAction, duration=$duration, badge=$badge, engagementUrl=$engagementUrl, hashtags=$hashtags, height=$height, width=$width, vastTag=$vastTag)"
    }


}
