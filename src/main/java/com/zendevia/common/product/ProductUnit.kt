/*
 * Holds one purchasable variant of a product, with its price, options, image and availability, as
 * a Java-serializable value mapped to JSON by the SerializedName annotations.
 */
package com.zendevia.common.product

import com.zendevia.json.SerializedName
import java.io.Serializable

/**
 * The JSON key "id" fills internalId and "externalId" fills id, so Kotlin names and JSON keys are
 * crossed; isAvailable defaults to true.
 */
data class ProductUnit(

	@SerializedName("externalId", order = 0)
	val id: String?,

	@SerializedName("id", order = 1)
	val internalId: String,

	@SerializedName("name", order = 2)
	val name: String?,

	@SerializedName("price", order = 3)
	val price: Money,

	@SerializedName("originalPrice", order = 4)
	val originalPrice: Money? = null,

	@SerializedName("url", order = 5)
	val url: String,

	@SerializedName("options", order = 6)
	val options: List<ProductUnitOption>,

	@SerializedName("image", order = 7)
	val image: ProductImage?,

	@SerializedName("isAvailable", order = 8)
	val isAvailable: Boolean? = true

) : Serializable {

	companion object {
		const val serialVersionUID: Long = 1L
	}
}
