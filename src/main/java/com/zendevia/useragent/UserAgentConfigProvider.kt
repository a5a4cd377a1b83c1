package com.zendevia.useragent

/**
 * The product and version the SDK names in its user agent.
 */
interface UserAgentConfigProvider {
    val productName: String

    val productVersion: String
}
