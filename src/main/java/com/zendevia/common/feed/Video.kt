/*
 * Holds one video entry of a feed as constructor properties, each tagged with a serialized name
 * and order, and exposes them through the FeedElement overrides. Most overrides are copied from
 * constructor values once, when the object is built, so later reads return those snapshots.
 * elementUrl and the private poster are instead recomputed on every read. elementFeedResource is
 * the only override that can change after construction.
 */
package com.zendevia.common.feed

import com.zendevia.common.Interaction
import com.zendevia.common.cta.CallToAction
import com.zendevia.common.product.Product
import com.zendevia.common.video.Badge
import com.zendevia.common.video.VideoFiles
import com.zendevia.common.video.VideoPoster
import com.zendevia.common.video.VideoSubtitle
import com.zendevia.json.Ignore
import com.zendevia.json.SerializedName

/**
 * Parameters with defaults may be left out when constructing; all others, including thumbnailUrl
 * and engagementUrl, must be passed, even where their type is nullable.
 */
data class Video(
    @SerializedName(name = "id", order = 0)
    private val id: String,
    @SerializedName(name = "videoFiles", order = 1)
    private val videoFiles: List<VideoFiles>,
    @SerializedName(name = "videoType", order = 2)
    private val videoType: String?,
    @SerializedName(name = "caption", order = 3)
    private val caption: String?,
    @SerializedName(name = "variant", order = 4)
    private val variant: String,
    @SerializedName(name = "share", order = 5)
    private val share: ShareLink? = null,
    @SerializedName(name = "thumbnailUrl", order = 6)
    private val thumbnailUrl: String,
    @SerializedName(name = "videoPosters", order = 7)
    private val videoPosters: List<VideoPoster>,
    @SerializedName(name = "products", order = 8)
    val products: List<Product>?,
    @SerializedName(name = "callToAction", order = 9)
    val callToAction: CallToAction?,
    @SerializedName(name = "duration", order = 10)
    val duration: Double?,
    @SerializedName(name = "badge", order = 11)
    val badge: Badge?,
    @SerializedName(name = "engagementUrl", order = 12)
    val engagementUrl: String,
    @SerializedName(name = "hashtags", order = 15)
    val hashtags: List<String> = emptyList(),
    @SerializedName(name = "height", order = 16)
    private val height: Int? = null,
    @SerializedName(name = "width", order = 17)
    private val width: Int? = null,
    @SerializedName(name = "interactions", order = 18)
    private val interactions: List<Interaction> = emptyList(),
    @SerializedName(name = "subtitles", order = 19)
    val videoSubtitles: List<VideoSubtitle> = emptyList(),
    @SerializedName(name = "logo", order = 20)
    private val logo: String? = null,
) : FeedElement {
    // Built anew on each read by passing videoPosters and thumbnailUrl to pickPoster; nothing
    // caches the result.
    private val poster: VideoPoster
        get() = videoPosters.pickPoster(thumbnailUrl)

    // Fixed at false for every Video.
    @Ignore
    override val elementIsAd: Boolean = false

    // A getter, so pickVideoUrl runs over videoFiles on each access rather than once.
    override val elementUrl: String?
        get() = videoFiles.pickVideoUrl()

    @Ignore
    override val elementId: String = id

    @Ignore
    override val elementVariant: String = variant

    // Null when no share object was given.
    @Ignore
    override val elementShareUrl: String? = share?.shareLink

    // A null caption is stored as an empty string, so this never holds null.
    @Ignore
    override val elementCaption: String = caption ?: ""

    // True only when videoType matches "frameless" exactly, case included; a null videoType gives
    // false.
    @Ignore
    override val elementIsFrameless: Boolean = videoType == "frameless"

    // Reading poster here runs pickPoster during construction, and elementVideoPosterId runs it
    // again; both values are fixed from then on.
    @Ignore
    override val elementVideoPosterUrl: String? = poster.url

    @Ignore
    override val elementVideoPosterId: String? = poster.id

    @Ignore
    override val elementWidth: Int? = width

    @Ignore
    override val elementHeight: Int? = height

    @Ignore
    override val elementLogo: String? = logo

    @Ignore
    override val elementInteractions: List<Interaction> = interactions

    // Starts null and may be set after construction.
    @Ignore
    override var elementFeedResource: FeedResource? = null

    companion object {
        const val serialVersionUID: Long = 1L
    }
}
