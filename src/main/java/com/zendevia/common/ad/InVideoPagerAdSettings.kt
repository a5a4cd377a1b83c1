package com.zendevia.common.ad

/**
 * How the full-screen pager inserts ads: the first after `offset` videos, then one every
 * `interval` videos.
 */
sealed interface InVideoPagerAdSettings {
    val offset: Int
    val interval: Int

    sealed interface Interstitial : InVideoPagerAdSettings {
        /**
         * An ad video of the SDK's own, from a VAST tag.
         */
        data class Fwai(val adTag: String, override val offset: Int, override val interval: Int) : Interstitial

        /**
         * An IMA ad played before the next video.
         */
        data class Ima(val adTag: String, override val offset: Int, override val interval: Int) : Interstitial
    }

    /**
     * An IMA ad before the first video, with optional interstitials after it.
     */
    data class PreRollIma(
        val adTag: String,
        val interstitialAdSettings: Interstitial?,
        override val offset: Int,
        override val interval: Int,
    ) : InVideoPagerAdSettings
}
