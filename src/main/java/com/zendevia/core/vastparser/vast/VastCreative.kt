/*
 * One creative of an inline ad, holding its linear parts; every field defaults to empty or zero.
 */
package com.zendevia.core.vastparser.vast

data class VastCreative(
    val id: String = "",
    val sequence: Int = 0,
    val adID: String = "",
    val universalAdId: String = "",
    val idRegistry: String = "",
    val items: List<VastLinear> = emptyList(),
)
