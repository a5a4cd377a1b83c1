package com.zendevia.common.feed

import com.zendevia.common.Interaction
import com.zendevia.common.livestream.LivestreamKeyMoment
import com.zendevia.common.livestream.LivestreamProviderInfo
import com.zendevia.common.livestream.LivestreamReplay
import com.zendevia.common.livestream.LivestreamStatus
import com.zendevia.common.product.Product
import com.zendevia.common.video.VideoSubtitle
import com.zendevia.json.Ignore
import com.zendevia.json.SerializedName

/**
 * A Livestream feed element representing a video.
 *
 * @property id The unique identifier of the livestream.
 * @property actionUrl The action url of the livestream.
 * @property duration The duration of the livestream.
 * @property endedAtStr The date when the livestream ended.
 * @property playbackUrl The playback url of the livestream.
 * @property products The list of products associated with the livestream video.
 * @property providerInfo The livestream provider details.
 * @property replay The replay object containing information about replay video.
 * @property scheduledAtStr The scheduled start date of the livestream.
 * @property status The current [LivestreamStatus] status of the livestream.
 * @property trailer The [Video] trailer item associated with the livestream.
 * @property videoSubtitles The list of video subtitles associated with the live stream.
 * @property announcement The announcement associated with the live stream.
 * @property elementLogo The logo associated with the live stream.
 * @property startedAtStr The date when the livestream started.
 * @property keyMoments The key moments associated with the live stream.
 */
data class Livestream(
    @SerializedName("id", order = 0)
    private val id: String,
    @SerializedName("actionUrl", order = 1)
    val actionUrl: String,
    @SerializedName("duration", order = 2)
    val duration: Double?,
    @SerializedName("endedAt", order = 3)
    private val endedAtStr: String?,
    @SerializedName("playbackUrl", order = 4)
    val playbackUrl: String?,
    @SerializedName("products", order = 5)
    val products: List<Product>,
    @SerializedName("providerInfo", order = 6)
    val providerInfo: LivestreamProviderInfo,
    @SerializedName("replay", order = 7)
    val replay: LivestreamReplay?,
    @SerializedName("scheduledAt", order = 8)
    val scheduledAtStr: String,
    @SerializedName("startedAt", order = 9)
    val startedAtStr: String?,
    @SerializedName("status", order = 10)
    val status: LivestreamStatus,
    @SerializedName("trailer", order = 11)
    val trailer: Video,
    @SerializedName("variant", order = 12)
    private val variant: String,
    @SerializedName("subtitles", order = 13)
    val videoSubtitles: List<VideoSubtitle> = emptyList(),
    @SerializedName("announcement", order = 14)
    val announcement: String?,
    @SerializedName("keyMoments", order = 15)
    val keyMoments: List<LivestreamKeyMoment> = listOf(),
    @SerializedName("logo", order = 16)
    override val elementLogo: String? = null,
) : FeedElement {

    /**
     * Mutable and left out of JSON, so the owning feed resource must be set after parsing.
     */
    @Ignore
    override var elementFeedResource: FeedResource? = null

    /**
     * Exposes the private JSON id as the feed element id; both are fixed at construction.
     */
    @Ignore
    override val elementId: String = id

    /**
     * A livestream is never treated as an ad.
     */
    @Ignore
    override val elementIsAd: Boolean = false

    /**
     * No height or width is known for a livestream, so layout must handle null dimensions.
     */
    @Ignore
    override val elementHeight: Int? = null

    @Ignore
    override val elementWidth: Int? = null

    /**
     * The raw variant string stays private and reaches callers only through this property.
     */
    @Ignore
    override val elementVariant: String? = variant

    /**
     * Share URL, caption, frameless flag, URL and poster fields are copied from the trailer when
     * the object is built, so later changes to the trailer are not reflected here.
     */
    @Ignore
    override val elementShareUrl: String? = trailer.elementShareUrl

    @Ignore
    override val elementCaption: String? = trailer.elementCaption

    @Ignore
    override val elementIsFrameless: Boolean = trailer.elementIsFrameless

    /**
     * Livestreams always report no interactions, whatever the trailer carries.
     */
    @Ignore
    override val elementInteractions: List<Interaction> = emptyList()

    @Ignore
    override val elementUrl: String? = trailer.elementUrl

    @Ignore
    override val elementVideoPosterUrl: String? = trailer.elementVideoPosterUrl

    @Ignore
    override val elementVideoPosterId: String? = trailer.elementVideoPosterId

    companion object {
        /**
         * Fixed stream version; changing it makes previously serialized instances unreadable.
         */
        const val serialVersionUID = 1L
    }
}
