/*
 * Edits products by id through a builder DSL, then hands back the results as a list. Product and
 * ProductUnit are never changed in place: each builder call stores a copy with one field replaced
 * and returns the builder, so calls chain. variant finds a unit by id, runs the given block on a
 * ProductVariantBuilder wrapping that unit, and swaps the result back into the product.
 */
package com.zendevia.shopping

import com.zendevia.common.product.CurrencyCode
import com.zendevia.common.product.Product
import com.zendevia.common.product.ProductUnit

interface ProductHydrator {
    fun hydrate(productId: String, block: ProductBuilder.() -> Unit)
    fun completeHydration(): List<Product>

    class ProductBuilder(
        internal var product: Product,
    ) {
        fun name(name: String) = apply {
            product = product.copy(name = name)
        }

        // The block must return a builder; the unit is taken from whatever builder it returns,
        // which is usually the last chained call.
        fun variant(
            id: String,
            builderBlock: ProductVariantBuilder.() -> ProductVariantBuilder,
        ): ProductBuilder = apply {
            // An unknown id leaves the product as it was and returns this builder.
            val productUnit = product.units.firstOrNull { it.id == id } ?: return this
            val newProductUnit = builderBlock.invoke(ProductVariantBuilder(productUnit)).let {
                it.productUnit
            }
            // The edited unit is appended, so its position in units moves to the end.
            val newVariantsList = product.units.toMutableList().apply {
                remove(productUnit)
                add(newProductUnit)
            }
            product = product.copy(units = newVariantsList)
        }

        fun description(description: String) = apply {
            product = product.copy(description = description)
        }

        fun isAvailable(isAvailable: Boolean) = apply {
            product = product.copy(isAvailable = isAvailable)
        }
    }

    class ProductVariantBuilder(
        internal var productUnit: ProductUnit
    ) {
        fun price(price: Double) = apply {
            productUnit = productUnit.copy(price = productUnit.price.copy(amount = price))
        }

        fun currency(currencyCode: CurrencyCode) = apply {
            productUnit = productUnit.copy(price = productUnit.price.copy(currencyCode = currencyCode))
        }

        fun imageUrl(imageUrl: String) = apply {
            // If the unit has no image, this leaves the image null and the url is dropped.
            productUnit = productUnit.copy(image = productUnit.image?.copy(url = imageUrl))
        }

        fun name(name: String) = apply {
            productUnit = productUnit.copy(name = name)
        }

        fun url(url: String) = apply {
            productUnit = productUnit.copy(url = url)
        }

        fun isAvailable(isAvailable: Boolean) = apply {
            productUnit = productUnit.copy(isAvailable = isAvailable)
        }
    }
}
