/*
 * Describes one unit of a product, with its price, URL, position, optional image and name/value
 * options, binding each property to a JSON key with order indices 0 to 8.
 */
package com.zendevia.channelconn.product

import com.zendevia.json.SerializedName

/**
 * Only id, unitPrice, unitUrl and unitPosition lack defaults and must be given.
 */
data class LivestreamProductUnit(
    @SerializedName(name = "unit_ext_id", order = 0)
    var unitExtId: String? = null,
    @SerializedName(name = "id", order = 1)
    var id: String,
    @SerializedName(name = "unit_name", order = 2)
    var unitName: String? = null,
    @SerializedName(name = "unit_price", order = 3)
    var unitPrice: Double,
    @SerializedName(name = "unit_url", order = 4)
    var unitUrl: String,
    @SerializedName(name = "unit_options_v2", order = 5)
    var unitOptionsV2: List<LivestreamUnitOptions> = emptyList(),
    @SerializedName(name = "image_src", order = 6)
    var imageSrc: String? = null,
    @SerializedName(name = "image_id", order = 7)
    var imageId: String? = null,
    @SerializedName(name = "unit_position", order = 8)
    var unitPosition: Int
)
