package com.zendevia.common.productinfo

/**
 * The name and version of this SDK, as it reports itself to the servers.
 */
interface ProductInfoProvider {
    val productName: String

    val productVersion: String
}
