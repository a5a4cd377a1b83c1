package com.zendevia.common.livestream

import com.zendevia.common.product.Product
import com.zendevia.json.SerializedName
import java.io.Serializable

/**
 * A moment of a livestream's replay where a product was presented.
 */
data class LivestreamKeyMoment(
    @SerializedName("product", order = 0)
    val product: Product,
    @SerializedName("startOffset", order = 1)
    val startOffset: Double,
) : Serializable {
    companion object {
        const val serialVersionUID = 1L
    }
}
