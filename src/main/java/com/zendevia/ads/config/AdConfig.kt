/*
 * Ad configuration model. Each property is bound through SerializedName to a JSON key and an index
 * from 0 to 7, in declaration order. placements holds the per-placement settings.
 */
package com.zendevia.ads.config

import com.zendevia.json.SerializedName

data class AdConfig(
    @SerializedName("ad_target_platform", 0) val adTargetPlatform: String,
    @SerializedName("advertisable_id", 1) val advertisableId: String,
    @SerializedName("advertisable_type", 2) val advertisableType: String,
    @SerializedName("context", 3) val context: String,
    @SerializedName("dedupe_direct_ads", 4) val dedupeDirectAds: Boolean,
    @SerializedName("id", 5) val id: String,
    @SerializedName("placements", 6) val placements: List<Placement>,
    @SerializedName("duplicate_tracking", 7) val duplicateTracking: Boolean,
)
