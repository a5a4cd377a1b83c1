/*
 * Holds one product image record, binding each property to a snake_case JSON key with order
 * indices 0 to 3.
 */
package com.zendevia.channelconn.product

import com.zendevia.json.SerializedName

data class LivestreamProductImage(
    @SerializedName(name = "id", order = 0)
    var id: String,
    @SerializedName(name = "image_src", order = 1)
    var imageSrc: String,
    @SerializedName(name = "image_id", order = 2)
    var imageId: String,
    @SerializedName(name = "image_position", order = 3)
    var imagePosition: Int?
)
