/*
 * getEffectiveAdSettings runs under a mutex and calls fetch only on the first call, then returns
 * the cached result on every later call. fetch takes the channel id from the feed resource, sends
 * a GET request to the ad-config endpoint, and parses the body into an AdConfig.
 * inVideoPagerAdSettings turns the placements into pager settings, preferring a usable pre-roll
 * and attaching any interstitial to it.
 */
package com.zendevia.ads.internal

import com.zendevia.ads.AdSettings
import com.zendevia.ads.AdSettingsRepository
import com.zendevia.ads.config.AdConfig
import com.zendevia.ads.config.Placement
import com.zendevia.common.ad.InVideoPagerAdSettings
import com.zendevia.common.feed.FeedResource
import com.zendevia.json.FwJson
import com.zendevia.network.http.HttpClient
import com.zendevia.network.http.HttpRequest
import com.zendevia.network.http.RequestState
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONException

/**
 * The ad configuration of a feed's channel, fetched once from the REST API: its in-video-pager
 * placement ("pre_roll" or "interstitial") becomes the pager's ad settings. No configuration, or
 * no such placement, means no ads.
 */
internal class DefaultAdSettingsRepository(
    private val feedResource: FeedResource,
    private val httpClient: HttpClient,
    private val fwJson: FwJson,
) : AdSettingsRepository {
    private val mutex = Mutex()
    /**
     * This flag is kept apart from settings so that a null result is cached too and no later call
     * fetches again. A null result comes from a failed request, bad JSON or no usable placement.
     */
    private var loaded = false
    private var settings: AdSettings? = null

    /**
     * Holding the lock across the fetch makes concurrent first callers wait for a single request
     * instead of each starting their own.
     */
    override suspend fun getEffectiveAdSettings(): AdSettings? = mutex.withLock {
        if (!loaded) {
            settings = fetch()?.let { AdSettings(inVideoPagerAdSettings(it)) }
            loaded = true
        }
        settings
    }

    private suspend fun fetch(): AdConfig? {
        // Any other resource kind leaves the channel id null, and that null still goes into the
        // query map below.
        val channelId = when (feedResource) {
            is FeedResource.Channel -> feedResource.channelId
            is FeedResource.Playlist -> feedResource.channelId
            is FeedResource.ChannelHashtag -> feedResource.channelId
            is FeedResource.DynamicContent -> feedResource.channelId
            is FeedResource.Sku -> feedResource.channelId
            else -> null
        }
        val request = HttpRequest.Builder(ENDPOINT)
            .method(HttpRequest.Method.GET)
            .queryParameters(mapOf(CHANNEL_ID to channelId))
            .build()
        // Both an HTTP error and a JSONException while parsing give null, which means no ads.
        // Other exceptions from parsing are not caught here.
        return when (val state = httpClient.execute(request)) {
            is RequestState.Success -> try {
                fwJson.fromJson(state.value, AdConfig::class.java)
            } catch (e: JSONException) {
                null
            }
            is RequestState.Error -> null
        }
    }

    private fun inVideoPagerAdSettings(config: AdConfig): InVideoPagerAdSettings? {
        // Only the first placement of each type is used, and any later duplicates are ignored.
        val interstitial = config.placements.firstOrNull { it.placementType == INTERSTITIAL }?.let(::interstitial)
        val preRoll = config.placements.firstOrNull { it.placementType == PRE_ROLL }
        val preRollTag = preRoll?.adTags?.firstOrNull()?.url
        // The pre-roll wins only when its first tag exists. For example, a pre_roll with a tag and
        // no offsets gives PreRollIma(url, interstitial, 0, 0). A pre_roll without tags falls back
        // to the interstitial alone, or to null.
        return if (preRoll != null && preRollTag != null) {
            InVideoPagerAdSettings.PreRollIma(preRollTag, interstitial, preRoll.initialOffset ?: 0, preRoll.adVideoInterval ?: 0)
        } else {
            interstitial
        }
    }

    private fun interstitial(placement: Placement): InVideoPagerAdSettings.Interstitial? {
        // A placement with no tags produces no interstitial.
        val tag = placement.adTags.firstOrNull() ?: return null
        val offset = placement.initialOffset ?: 0
        val interval = placement.adVideoInterval ?: 0
        // Only an exact match of "ima" selects IMA. Any other ad_type, including "IMA" in upper
        // case, becomes Fwai.
        return if (tag.adType == AD_TYPE_IMA) {
            InVideoPagerAdSettings.Interstitial.Ima(tag.url, offset, interval)
        } else {
            InVideoPagerAdSettings.Interstitial.Fwai(tag.url, offset, interval)
        }
    }

    private companion object {
        const val ENDPOINT = "/api/ad_config"
        const val CHANNEL_ID = "channel_id"
        const val PRE_ROLL = "pre_roll"
        const val INTERSTITIAL = "interstitial"
        const val AD_TYPE_IMA = "ima"
    }
}
