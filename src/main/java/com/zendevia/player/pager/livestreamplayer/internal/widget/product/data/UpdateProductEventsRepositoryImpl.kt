/*
 * Converts the livestream products emitted by the data source into common Product models and
 * exposes them as a flow. For each emission, every LivestreamProduct becomes a Product, its images
 * become ProductImages and its units become ProductUnits. Each unit is mapped with its parent
 * product passed in, because a unit's price takes the product's currency and its image is looked
 * up among the product's images.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.product.data

import com.zendevia.channelconn.product.LivestreamProduct
import com.zendevia.channelconn.product.LivestreamProductDataSource
import com.zendevia.channelconn.product.LivestreamProductImage
import com.zendevia.channelconn.product.LivestreamProductUnit
import com.zendevia.channelconn.product.LivestreamUnitOptions
import com.zendevia.common.product.CurrencyCode
import com.zendevia.common.product.Money
import com.zendevia.common.product.Product
import com.zendevia.common.product.ProductImage
import com.zendevia.common.product.ProductUnit
import com.zendevia.common.product.ProductUnitOption
import com.zendevia.player.pager.livestreamplayer.internal.widget.product.domain.UpdateProductEventsRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.mapNotNull

internal class UpdateProductEventsRepositoryImpl(
    livestreamProductDataSource: LivestreamProductDataSource
) : UpdateProductEventsRepository {

    /**
     * Mapping runs inside each collector of this flow, so an exception from toMoney for any unit
     * ends that collection.
     */
    override val updateProductsEventsFlow: Flow<List<Product>> =
        livestreamProductDataSource.productsFlow.mapNotNull {
            it.map { product -> product.toProduct() }
        }

    /**
     * The external id becomes id and the livestream id becomes internalId. The whole product is
     * handed to each unit mapping so units can reach its currency and images.
     */
    internal fun LivestreamProduct.toProduct(): Product {
        return Product(
            id = productExtId,
            internalId = id,
            name = productName,
            currency = productCurrency,
            description = productDescription,
            attributeNames = productOptions,
            units = productUnits.map { it.toProductUnit(this) },
            images = productImages.map { it.toProductImage() },
            hidePrice = hidePrice,
        )
    }

    private fun LivestreamProductImage.toProductImage() = ProductImage(
        id = id,
        url = imageSrc,
        position = imagePosition
    )

    private fun LivestreamProductUnit.toProductUnit(product: LivestreamProduct) = ProductUnit(
        id = unitExtId,
        internalId = id,
        name = unitName,
        price = toMoney(unitPrice, product.productCurrency),
        url = unitUrl,
        options = unitOptionsV2.map { option ->
            option.toProductUnitOptions()
        },
        image = imageId?.let { unitImageId ->
            product.productImages.find { it.imageId == unitImageId }?.toProductImage()
        }
    )

    /**
     * valueOf throws IllegalArgumentException when the normalized code names no CurrencyCode
     * constant. For example, " usd " becomes "USD" and resolves only if such a constant exists.
     */
    private fun toMoney(amount: Double, currencyCode: String): Money {
        // The code is trimmed and upper-cased before lookup so that case differences still match
        // the enum constant name.
        return Money(amount, CurrencyCode.valueOf(currencyCode.trim().uppercase()))
    }

    /**
     * Every option gets the OTHER category, and its name and value are passed through unchanged.
     */
    private fun LivestreamUnitOptions.toProductUnitOptions() = ProductUnitOption(
        name = name,
        value = value,
        category = ProductUnitOption.CATEGORY.OTHER
    )
}
