/*
 * Describes one product image by id, URL and an optional position; Product picks the image at
 * position 0 as its main one.
 */
package com.zendevia.common.product

import com.zendevia.json.SerializedName
import java.io.Serializable

data class ProductImage(
    @SerializedName(order = 0, name = "id")
    val id: String,
    @SerializedName(order = 1, name = "url")
    val url: String,
    @SerializedName(order = 2, name = "position")
    val position: Int?
) : Serializable {
    companion object {
        const val serialVersionUID: Long = 1
    }
}
