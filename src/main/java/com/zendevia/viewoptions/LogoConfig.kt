package com.zendevia.viewoptions

/**
 * Sealed, so a when over NoLogo, AggregatorLogo and CreatorLogo is exhaustive without an else
 * branch.
 */
public sealed interface LogoConfig {
    public val showLogo: Boolean

    public object NoLogo : LogoConfig {
        override val showLogo: Boolean = false
    }

    /**
     * showLogo is true for every subclass; both subclasses pass their id on as channelId.
     */
    public sealed class Logo(public val channelId: String) : LogoConfig {
        override val showLogo: Boolean = true

        /**
         * Display the logo of the channel/aggregator.
         */
        public class AggregatorLogo(public val id: String) : Logo(channelId = id)

        /**
         * Display the logo of the creator.
         */
        public class CreatorLogo(public val id: String) : Logo(channelId = id)
    }

}
