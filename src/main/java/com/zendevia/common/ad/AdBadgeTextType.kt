/*
 * Ad badge label choices, each with its display text.
 */
package com.zendevia.common.ad

enum class AdBadgeTextType(val value: String) {
    SPONSORED("Sponsored"),
    AD("Ad");

    companion object {
        /**
         * Exact match on value; unknown text returns null.
         */
        fun from(string: String): AdBadgeTextType? {
            return values().find { it.value == string }
        }
    }
}
