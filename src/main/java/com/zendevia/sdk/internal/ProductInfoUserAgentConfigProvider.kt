/*
 * Adapts product info to the user-agent config by delegation. Both properties are getters, so each
 * read returns the provider's current values.
 */
package com.zendevia.sdk.internal

import com.zendevia.common.productinfo.ProductInfoProvider
import com.zendevia.useragent.UserAgentConfigProvider

internal class ProductInfoUserAgentConfigProvider(
    private val productInfoProvider: ProductInfoProvider,
) : UserAgentConfigProvider {
    override val productName: String
        get() = productInfoProvider.productName

    override val productVersion: String
        get() = productInfoProvider.productVersion
}
