package com.zendevia.ads

import com.zendevia.common.feed.BeforeVideoAd
import com.zendevia.common.feed.BetweenVideoAd
import com.zendevia.common.feed.FeedElement
import com.zendevia.common.feed.Video

/**
 * Builds the ad elements the player pager inserts between and before videos; null when no ad
 * could be built.
 */
interface AdsRepository {

    suspend fun createBeforeVideoAdFrom(video: Video): BeforeVideoAd?

    suspend fun createBetweenVideoAdFrom(vastUrl: String): BetweenVideoAd?

    suspend fun createPreRollBeforeVideoAdFrom(video: FeedElement): BeforeVideoAd?

    suspend fun createRmnBetweenAdVideosFrom(): List<BetweenVideoAd>
}
