/*
 * createBeforeVideoAdFrom only wraps the video with a tag URL taken from the current ad settings.
 * createBetweenVideoAdFrom goes through fetchInlineVast, which follows wrapper tags recursively.
 * It then parses the inline document and builds one ad video from its first usable media file.
 * createRmnBetweenAdVideosFrom always returns an empty list.
 */
package com.zendevia.ads.internal

import com.zendevia.ads.AdSettingsRepository
import com.zendevia.ads.AdsRepository
import com.zendevia.ads.config.ParsingXmlResponse
import com.zendevia.ads.config.VastType
import com.zendevia.common.ad.InVideoPagerAdSettings
import com.zendevia.common.feed.BeforeVideoAd
import com.zendevia.common.feed.BetweenVideoAd
import com.zendevia.common.feed.FeedElement
import com.zendevia.common.feed.Video
import com.zendevia.common.video.VideoFiles
import com.zendevia.common.video.VideoPoster
import com.zendevia.core.vastparser.XmlVastParser
import com.zendevia.network.http.HttpClient
import com.zendevia.network.http.HttpRequest
import com.zendevia.network.http.RequestState

/**
 * Builds ad elements: an IMA ad wraps the video it plays before (the IMA loader plays the tag of
 * the feed's ad settings); an ad video of the SDK's own is read from a VAST document, following wrapper
 * redirects up to redirectCount times.
 */
internal class DefaultAdsRepository(
    private val httpClient: HttpClient,
    private val redirectCount: Int,
    private val adSettingsRepository: AdSettingsRepository,
    private val vastParser: XmlVastParser = XmlVastParser.newInstance(),
) : AdsRepository {

    override suspend fun createBeforeVideoAdFrom(video: Video): BeforeVideoAd? {
        // Only the two IMA kinds carry a tag. Fwai interstitials and missing settings give null,
        // so no before-video ad is built.
        val tag = when (val settings = adSettingsRepository.getEffectiveAdSettings()?.inVideoPagerAdSettings) {
            is InVideoPagerAdSettings.PreRollIma -> settings.adTag
            is InVideoPagerAdSettings.Interstitial.Ima -> settings.adTag
            else -> null
        } ?: return null
        return BeforeVideoAd(video).apply { adTagUrl = tag }
    }

    /**
     * A feed element that is not a Video yields null.
     */
    override suspend fun createPreRollBeforeVideoAdFrom(video: FeedElement): BeforeVideoAd? =
        (video as? Video)?.let { createBeforeVideoAdFrom(it) }

    override suspend fun createBetweenVideoAdFrom(vastUrl: String): BetweenVideoAd? {
        val response = fetchInlineVast(vastUrl, redirectCount)
        // A wrapper left after the redirects run out, or a failed fetch, gives no ad.
        if (response.status != VastType.INLINE) return null
        val model = vastParser.parse(response.xmlContent) ?: return null
        // Only the first ad's first inline element is used, and an empty parse stops the build
        // with null.
        val inLine = model.items.firstOrNull()?.items?.firstOrNull() ?: return null
        val linear = inLine.creatives.flatMap { it.items }.firstOrNull() ?: return null
        // Media files with blank URLs are skipped, and the first remaining one becomes the ad's
        // only video file.
        val mediaFile = linear.mediaFiles.firstOrNull { it.url.isNotBlank() } ?: return null
        // An empty ad id falls back to the hash of the untrimmed media URL, so the same URL always
        // produces the same id.
        val id = model.items.first().id.ifEmpty { mediaFile.url.hashCode().toString() }
        return BetweenVideoAd(
            id = id,
            videoFiles = listOf(VideoFiles(mediaFile.id, mediaFile.url.trim(), "h264", null, mediaFile.height, mediaFile.width, mediaFile.type)),
            videoType = null,
            caption = inLine.adTitle,
            variant = "ad",
            thumbnailUrl = "",
            videoPosters = emptyList<VideoPoster>(),
            products = null,
            callToAction = null,
            duration = null,
            badge = null,
            engagementUrl = "",
            height = mediaFile.height,
            width = mediaFile.width,
            vastTag = vastUrl,
        ).apply { fileUrl = mediaFile.url.trim() }
    }

    override suspend fun createRmnBetweenAdVideosFrom(): List<BetweenVideoAd> = emptyList()

    /**
     * The VAST document at the URL, following <VASTAdTagURI> wrappers.
     */
    private suspend fun fetchInlineVast(url: String, redirectsLeft: Int): ParsingXmlResponse {
        // Every hop is a plain GET, and any state other than Success ends the chain as ERROR.
        val state = httpClient.execute(HttpRequest.Builder(url).method(HttpRequest.Method.GET).build())
        if (state !is RequestState.Success) return ParsingXmlResponse(VastType.ERROR)
        // Takes the content of the first VASTAdTagURI element, with any CDATA markers and
        // surrounding space removed. A document with no such element counts as inline.
        val wrapped = WRAPPER_URI.find(state.value)?.groupValues?.get(1)?.trim()
        return when {
            wrapped == null -> ParsingXmlResponse(VastType.INLINE, state.value)
            // For example, with redirectCount 2, the chain follows two wrappers and makes three
            // fetches. If the third document is still a wrapper, it comes back as WRAPPER. A count
            // of zero or less follows no wrapper at all.
            redirectsLeft <= 0 -> ParsingXmlResponse(VastType.WRAPPER, state.value)
            else -> fetchInlineVast(wrapped, redirectsLeft - 1)
        }
    }

    private companion object {
        /**
         * DOT_MATCHES_ALL lets the URI span line breaks. The lazy group stops at the first closing
         * tag and leaves the optional CDATA markers out of the capture.
         */
        val WRAPPER_URI = Regex("<VASTAdTagURI>\\s*(?:<!\\[CDATA\\[)?(.*?)(?:]]>)?\\s*</VASTAdTagURI>", RegexOption.DOT_MATCHES_ALL)
    }
}
