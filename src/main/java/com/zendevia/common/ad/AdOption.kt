/*
 * Holds optional ad request settings, built through Builder. prioritizedMerge lays one option over
 * another and fills in defaults.
 */
package com.zendevia.common.ad

class AdOption private constructor(
    val adsFetchTimeoutInSeconds: Int? = null,
    val vastAttributes: Map<String, String>? = null
) {

    class Builder {
        private var adsFetchTimeoutInSeconds: Int? = null
        private var vastAttributes: Map<String, String>? = null

        /**
         * Takes a non-null Int, so the builder cannot reset the timeout to null.
         */
        fun adsFetchTimeoutInSeconds(value: Int) = this.apply { adsFetchTimeoutInSeconds = value }
        fun vastAttributes(vastAttributes: Map<String, String>?) =
            this.apply { this.vastAttributes = vastAttributes }

        fun build() =
            AdOption(
                adsFetchTimeoutInSeconds = adsFetchTimeoutInSeconds,
                vastAttributes = vastAttributes
            )
    }

    companion object {
        /**
         * Unlike the badge merge, this fills in defaults, so the result never holds nulls. If the
         * priority timeout is null and the other is 5, the result is 5. If both are null, it is
         * 10. Missing VAST attributes become an empty map.
         */
        fun prioritizedMerge(priorityAdOption: AdOption, adOption: AdOption): AdOption = with(Builder()) {
            adsFetchTimeoutInSeconds(
                priorityAdOption.adsFetchTimeoutInSeconds
                    ?: adOption.adsFetchTimeoutInSeconds
                    ?: DEFAULT_ADS_FETCH_TIMEOUT_IN_SECONDS
            )
            vastAttributes(
                priorityAdOption.vastAttributes ?: adOption.vastAttributes ?: emptyMap()
            )
            build()
        }

        const val DEFAULT_ADS_FETCH_TIMEOUT_IN_SECONDS: Int = 10
        const val DEFAULT_ADS_REQUIRED_TO_LOAD_FEEDS: Boolean = false
    }
}
