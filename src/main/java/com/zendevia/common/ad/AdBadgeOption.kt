/*
 * Holds optional ad badge display settings, where null means unset. Instances come only from
 * Builder, because the constructor and all property setters are private. prioritizedMerge lets one
 * option override another field by field. The companion also holds default values for each
 * setting.
 */
package com.zendevia.common.ad

import android.graphics.Typeface

class AdBadgeOption private constructor() {
    var adBadgeBackColor: Int? = null
        private set
    var adBadgeTextColor: Int? = null
        private set
    var adBadgeLabel: AdBadgeTextType? = null
        private set
    var adBadgeIsHidden: Boolean? = null
        private set
    var adBadgeTypeface: Typeface? = null
        private set
    var adBadgeShowOnThumbnails: Boolean? = null
        private set

    /**
     * Each setter returns this same builder so calls can be chained. Passing null clears a value
     * set earlier.
     */
    class Builder {
        private var adBadgeBackColor: Int? = null
        private var adBadgeTextColor: Int? = null
        private var adBadgeLabel: AdBadgeTextType? = null
        private var adBadgeIsHidden: Boolean? = null
        private var adBadgeTypeface: Typeface? = null
        private var adBadgeShowOnThumbnails: Boolean? = null

        fun adBadgeBackColor(adBadgeBackColor: Int?) = this.apply { this.adBadgeBackColor = adBadgeBackColor }
        fun adBadgeTextColor(adBadgeTextColor: Int?) = this.apply { this.adBadgeTextColor = adBadgeTextColor }
        fun adBadgeLabel(adBadgeLabel: AdBadgeTextType?) = this.apply { this.adBadgeLabel = adBadgeLabel }
        fun adBadgeIsHidden(adBadgeIsHidden: Boolean?) = this.apply { this.adBadgeIsHidden = adBadgeIsHidden }
        fun adBadgeTypeface(adBadgeTypeface: Typeface?) = this.apply { this.adBadgeTypeface = adBadgeTypeface }
        fun adBadgeShowOnThumbnails(adBadgeShowOnThumbnails: Boolean?) =
            this.apply { this.adBadgeShowOnThumbnails = adBadgeShowOnThumbnails }

        /**
         * Copies the builder's current values into a new object, so later builder calls do not
         * change options that are already built.
         */
        fun build() = AdBadgeOption().also {
            it.adBadgeBackColor = adBadgeBackColor
            it.adBadgeTextColor = adBadgeTextColor
            it.adBadgeLabel = adBadgeLabel
            it.adBadgeIsHidden = adBadgeIsHidden
            it.adBadgeTypeface = adBadgeTypeface
            it.adBadgeShowOnThumbnails = adBadgeShowOnThumbnails
        }
    }

    companion object {
        /**
         * For each field, a non-null value from priorityAdBadgeOption wins, and otherwise the
         * value from adBadgeOption is used. For example, if the priority text color is null and
         * the other is -1, the result is -1. A field that is null in both stays null, because no
         * defaults are applied here.
         */
        fun prioritizedMerge(priorityAdBadgeOption: AdBadgeOption, adBadgeOption: AdBadgeOption): AdBadgeOption =
            Builder()
                .adBadgeBackColor(priorityAdBadgeOption.adBadgeBackColor ?: adBadgeOption.adBadgeBackColor)
                .adBadgeTextColor(priorityAdBadgeOption.adBadgeTextColor ?: adBadgeOption.adBadgeTextColor)
                .adBadgeLabel(priorityAdBadgeOption.adBadgeLabel ?: adBadgeOption.adBadgeLabel)
                .adBadgeIsHidden(priorityAdBadgeOption.adBadgeIsHidden ?: adBadgeOption.adBadgeIsHidden)
                .adBadgeShowOnThumbnails(priorityAdBadgeOption.adBadgeShowOnThumbnails ?: adBadgeOption.adBadgeShowOnThumbnails)
                .adBadgeTypeface(priorityAdBadgeOption.adBadgeTypeface ?: adBadgeOption.adBadgeTypeface)
                .build()

        val DEFAULT_AD_BADGE_LABEL = AdBadgeTextType.SPONSORED
        const val DEFAULT_AD_BADGE_BACK_COLOR = -162432786 // #F65178EE
        const val DEFAULT_AD_BADGE_TEXT_COLOR = -1 // #FFFFFFFF
        const val DEFAULT_AD_BADGE_IS_HIDDEN = false
        val DEFAULT_AD_BADGE_FONT: Typeface = Typeface.DEFAULT
        const val DEFAULT_TYPEFACE_RESOURCE_ID = -1
        const val DEFAULT_AD_BADGE_LABEL_INDEX = 0
        const val DEFAULT_AD_BADGE_SHOW_ON_THUMBNAILS = false
    }
}
