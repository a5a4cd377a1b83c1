/*
 * Holds one traffic-source key/value pair with an expiration timestamp; the annotations fix each
 * field's serialized name and order.
 */
package com.zendevia.datatracking.commerce.trafficsource

import com.zendevia.json.SerializedName

data class TrafficSource(
    @SerializedName(order = 0, name = "key") val key: String,
    @SerializedName(order = 1, name = "value") val value: String,
    @SerializedName(order = 2, name = "expirationTimestamp") val expirationTimestamp: Long,
)
