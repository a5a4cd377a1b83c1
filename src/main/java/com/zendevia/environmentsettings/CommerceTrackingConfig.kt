/*
 * Holds the commerce tracking settings: engagement allow and block lists, expiry spans in hours,
 * and traffic-source keys.
 */
package com.zendevia.environmentsettings

import com.zendevia.json.SerializedName

/**
 * Each property is bound by SerializedName to a snake_case key and an order index numbered 0 to 4.
 */
data class CommerceTrackingConfig(
    @SerializedName(name = "engagement_tracking_allow_list", order = 0)
    val engagementTrackingAllowList: List<String>,
    @SerializedName(name = "engagement_tracking_block_list", order = 1)
    val engagementTrackingBlockList: List<String>,
    @SerializedName(name = "engagement_tracking_expiration_hours", order = 2)
    val engagementTrackingExpirationHours: Int,
    @SerializedName(name = "traffic_source_tracking_expiration_hours", order = 3)
    val trafficSourceTrackingExpirationHours: Int,
    @SerializedName(name = "traffic_source_tracking_keys", order = 4)
    val trafficSourceTrackingKeys: List<String>
)
