/*
 * Gathers the seven option groups of a view into one read-only object, built only through the
 * Builder because the constructor is private. The builder holds each group or null, and build
 * replaces every null with that group's own empty build.
 */
package com.zendevia.viewoptions

import com.zendevia.common.ad.AdBadgeOption
import com.zendevia.common.ad.AdOption

/**
 * Everything a host app can set on a feed, story block or player; each part left out is built
 * empty, so its defaults apply.
 */
public class ViewOptions private constructor(
    public val baseOption: BaseOption,
    public val layoutOption: LayoutOption,
    public val titleOption: TitleOption,
    public val playerOption: PlayerOption,
    public val ctaOption: CtaOption,
    public val adOption: AdOption,
    public val adBadgeOption: AdBadgeOption,
) {
    /**
     * Setters take non-null groups and return the same builder; a group set twice keeps the last
     * value.
     */
    public class Builder {
        private var baseOption: BaseOption? = null
        private var layoutOption: LayoutOption? = null
        private var titleOption: TitleOption? = null
        private var playerOption: PlayerOption? = null
        private var ctaOption: CtaOption? = null
        private var adOption: AdOption? = null
        private var adBadgeOption: AdBadgeOption? = null

        public fun baseOption(baseOption: BaseOption): Builder = apply { this.baseOption = baseOption }

        public fun layoutOption(layoutOption: LayoutOption): Builder = apply { this.layoutOption = layoutOption }

        public fun titleOption(titleOption: TitleOption): Builder = apply { this.titleOption = titleOption }

        public fun playerOption(playerOption: PlayerOption): Builder = apply { this.playerOption = playerOption }

        public fun ctaOption(ctaOption: CtaOption): Builder = apply { this.ctaOption = ctaOption }

        public fun adOption(adOption: AdOption): Builder = apply { this.adOption = adOption }

        public fun adBadgeOption(adBadgeOption: AdBadgeOption): Builder = apply { this.adBadgeOption = adBadgeOption }

        /**
         * Builds fresh default groups on each call, so two ViewOptions built without, say, a title
         * option each get their own empty TitleOption.
         */
        public fun build(): ViewOptions = ViewOptions(
            baseOption = baseOption ?: BaseOption.Builder().build(),
            layoutOption = layoutOption ?: LayoutOption.Builder().build(),
            titleOption = titleOption ?: TitleOption.Builder().build(),
            playerOption = playerOption ?: PlayerOption.Builder().build(),
            ctaOption = ctaOption ?: CtaOption.Builder().build(),
            adOption = adOption ?: AdOption.Builder().build(),
            adBadgeOption = adBadgeOption ?: AdBadgeOption.Builder().build(),
        )
    }
}
