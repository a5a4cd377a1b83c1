package com.zendevia.ads.config

import com.zendevia.json.SerializedName

/**
 * One ad source of a placement: its VAST (or IMA) tag URL and kind.
 */
data class AdTag(
    @SerializedName("url", 0) val url: String,
    @SerializedName("ad_type", 1) val adType: String,
)
