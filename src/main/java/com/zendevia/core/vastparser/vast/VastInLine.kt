/*
 * An inline ad's texts and impression URL, with its creatives; every text field defaults to an
 * empty string.
 */
package com.zendevia.core.vastparser.vast

data class VastInLine(
    val adSystem: String = "",
    val adTitle: String = "",
    val description: String = "",
    val error: String = "",
    val impression: String = "",
    val creatives: List<VastCreative> = emptyList(),
)
