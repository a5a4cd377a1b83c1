/*
 * Pairs a VastType status with XML text, which defaults to empty.
 */
package com.zendevia.ads.config

internal data class ParsingXmlResponse(
    val status: VastType,
    val xmlContent: String = ""
)
