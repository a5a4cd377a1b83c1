package com.zendevia.shopping.internal

import com.zendevia.common.product.Product
import kotlinx.coroutines.CompletableDeferred
import com.zendevia.shopping.ProductHydrator as HostProductHydrator

/**
 * The hydrator handed to the host app with the products of a video: the host edits products with
 * hydrate and hands them back with completeHydration, which ends the wait of the shopping views.
 */
internal class ProductHydrator(products: List<Product>) : HostProductHydrator {

    private var products: List<Product> = products

    /**
     * Completed by completeHydration; cancelled when a newer hydration replaces this one.
     */
    val hydrationJob = CompletableDeferred<List<Product>>()

    override fun hydrate(productId: String, block: HostProductHydrator.ProductBuilder.() -> Unit) {
        products = products.map { product ->
            if (product.id == productId || product.internalId == productId) {
                HostProductHydrator.ProductBuilder(product).apply(block).product
            } else {
                product
            }
        }
    }

    override fun completeHydration(): List<Product> {
        hydrationJob.complete(products)
        return products
    }

    suspend fun awaitHydratedProducts(): List<Product> = hydrationJob.await()
}
