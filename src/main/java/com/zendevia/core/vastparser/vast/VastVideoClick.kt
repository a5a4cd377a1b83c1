/*
 * The click URLs of a linear; an empty string means there is none.
 */
package com.zendevia.core.vastparser.vast

data class VastVideoClick(
    val clickThrough: String = "",
    val clickTracking: String = "",
    val customClicks: String = "",
)
