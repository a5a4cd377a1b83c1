/*
 * Describes a serializable product with its units and images, and offers lookups for the main
 * image and the per-unit images.
 */
package com.zendevia.common.product

import com.zendevia.json.SerializedName
import java.io.Serializable

/**
 * Several serialized names differ from the property names: id is written as externalId, internalId
 * as id, and attributeNames as options.
 */
data class Product(
    @SerializedName(order = 0, name = "externalId")
    val id: String?,
    @SerializedName(order = 1, name = "id")
    val internalId: String,
    @SerializedName(order = 2, name = "name")
    val name: String,
    @SerializedName(order = 3, name = "currency")
    val currency: String,
    @SerializedName(order = 4, name = "description")
    val description: String?,
    @SerializedName(order = 5, name = "options")
    val attributeNames: List<String>,
    @SerializedName(order = 6, name = "units")
    val units: List<ProductUnit>,
    @SerializedName(order = 7, name = "images")
    val images: List<ProductImage>,
    @SerializedName(order = 7, name = "isAvailable")
    val isAvailable: Boolean? = true,
    @SerializedName(order = 8, name = "hidePrice")
    val hidePrice: Boolean
) : Serializable {

    /**
     * First image with position 0, or null when the list is empty or none has that position.
     */
    fun getMainProductImage(): ProductImage? {
        return images.find { it.position == 0 }
    }

    /**
     * One entry per unit in unit order, with null for a unit whose image is null.
     */
    fun getUnitsImages(): List<ProductImage?> {
        return units.map { it.image }
    }

    companion object {
        const val serialVersionUID: Long = 1
    }
}
