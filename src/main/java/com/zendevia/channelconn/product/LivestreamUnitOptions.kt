/*
 * One name/value pair, used as an element of LivestreamProductUnit.unitOptionsV2; both strings are
 * required.
 */
package com.zendevia.channelconn.product

import com.zendevia.json.SerializedName

data class LivestreamUnitOptions(
    @SerializedName(name = "name", order = 0)
    var name: String,
    @SerializedName(name = "value", order = 1)
    var value: String
)
