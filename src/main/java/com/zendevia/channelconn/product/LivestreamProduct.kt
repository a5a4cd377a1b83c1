/*
 * Holds one livestream product's data, with SerializedName giving each property an external name
 * and an order from 0 to 8.
 */
package com.zendevia.channelconn.product

import com.zendevia.json.SerializedName

/**
 * Only id, productName, productCurrency and hidePrice have no default, so every construction must
 * pass them; hidePrice alone is read-only.
 */
data class LivestreamProduct(
    @SerializedName(name = "product_ext_id", order = 0)
    var productExtId: String? = null,

    @SerializedName(name = "id", order = 1)
    var id: String,

    @SerializedName(name = "product_name", order = 2)
    var productName: String,

    @SerializedName(name = "product_currency", order = 3)
    var productCurrency: String,

    @SerializedName(name = "product_description", order = 4)
    var productDescription: String? = null,

    @SerializedName(name = "product_options", order = 5)
    var productOptions: List<String> = emptyList(),

    @SerializedName(name = "product_units", order = 6)
    var productUnits: List<LivestreamProductUnit> = emptyList(),

    @SerializedName(name = "product_images", order = 7)
    var productImages: List<LivestreamProductImage> = emptyList(),

    @SerializedName(name = "product_hide_price", order = 8)
    val hidePrice: Boolean
)
