/*
 * One ad of a VAST document with its inline parts; every field has an empty default.
 */
package com.zendevia.core.vastparser.vast

data class VastAd(
    val id: String = "",
    val sequence: Int = 0,
    val items: List<VastInLine> = emptyList(),
)
