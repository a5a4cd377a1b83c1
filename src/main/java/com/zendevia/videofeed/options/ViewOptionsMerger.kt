/*
 * Builds one ViewOptions from two by taking each setting from the high-priority set whenever it is
 * non-null and otherwise from the low-priority set. The public merge splits the work by option
 * group: a private overload for each group rebuilds that group through its Builder. The player
 * group also merges its nested PlayerUiOption through a nullable overload. Only the title and ad
 * groups do more than a plain fallback, and the object holds no state between calls.
 */
package com.zendevia.videofeed.options

import android.graphics.drawable.GradientDrawable
import com.zendevia.common.ad.AdBadgeOption
import com.zendevia.common.ad.AdOption
import com.zendevia.common.player.PlayerUiOption
import com.zendevia.viewoptions.BaseOption
import com.zendevia.viewoptions.CtaOption
import com.zendevia.viewoptions.LayoutOption
import com.zendevia.viewoptions.PlayerOption
import com.zendevia.viewoptions.TitleOption
import com.zendevia.viewoptions.ViewOptions

/**
 * Stateless, so merges can run from any caller without setup or call order.
 */
internal object ViewOptionsMerger {

    /**
     * Each of the seven groups is merged on its own, so a high-priority group that sets only one
     * field still takes every other field from the low-priority group of the same kind.
     */
    fun prioritizedMerge(highPriorityOptions: ViewOptions, lowPriorityOptions: ViewOptions): ViewOptions {
        return ViewOptions.Builder()
            .layoutOption(prioritizedMerge(highPriorityOptions.layoutOption, lowPriorityOptions.layoutOption))
            .titleOption(prioritizedMerge(highPriorityOptions.titleOption, lowPriorityOptions.titleOption))
            .playerOption(prioritizedMerge(highPriorityOptions.playerOption, lowPriorityOptions.playerOption))
            .ctaOption(prioritizedMerge(highPriorityOptions.ctaOption, lowPriorityOptions.ctaOption))
            .adOption(prioritizedMerge(highPriorityOptions.adOption, lowPriorityOptions.adOption))
            .adBadgeOption(prioritizedMerge(highPriorityOptions.adBadgeOption, lowPriorityOptions.adBadgeOption))
            .baseOption(prioritizedMerge(highPriorityOptions.baseOption, lowPriorityOptions.baseOption))
            .build()
    }

    /**
     * ctaDelay, ctaHighlightDelay and ctaMode each fall back to the default when they are null in
     * the high-priority options.
     */
    private fun prioritizedMerge(options: CtaOption, defaultOptions: CtaOption): CtaOption {
        return CtaOption.Builder()
            .ctaDelay(options.ctaDelay ?: defaultOptions.ctaDelay)
            .ctaHighlightDelay(options.ctaHighlightDelay ?: defaultOptions.ctaHighlightDelay)
            .ctaMode(options.ctaMode ?: defaultOptions.ctaMode)
            .build()
    }

    /**
     * Field-by-field fallback; for example a high columnCount of null and a low one of 3 yields 3,
     * while a null in both passes null on to the builder.
     */
    private fun prioritizedMerge(options: LayoutOption, defaultOptions: LayoutOption): LayoutOption {
        return LayoutOption.Builder()
            .columnCount(options.columnCount ?: defaultOptions.columnCount)
            .feedLayout(options.feedLayout ?: defaultOptions.feedLayout)
            .backgroundColor(options.backgroundColor ?: defaultOptions.backgroundColor)
            .itemSpacing(options.itemSpacing ?: defaultOptions.itemSpacing)
            .roundedCorner(options.roundedCorner ?: defaultOptions.roundedCorner)
            .roundedCornerRadius(options.roundedCornerRadius ?: defaultOptions.roundedCornerRadius)
            .showPlayIcon(options.showPlayIcon ?: defaultOptions.showPlayIcon)
            .playIconWidth(options.playIconWidth ?: defaultOptions.playIconWidth)
            .feedTitlePosition(options.feedTitlePosition ?: defaultOptions.feedTitlePosition)
            .build()
    }

    /**
     * Scalar fields fall back as usual; playerUiOption is merged one level deeper, so its four
     * button and detail options are resolved one by one rather than taken as a whole.
     */
    private fun prioritizedMerge(options: PlayerOption, defaultOptions: PlayerOption): PlayerOption {
        return PlayerOption.Builder()
            .playerMode(options.playerMode ?: defaultOptions.playerMode)
            .showShareButton(options.showShareButton ?: defaultOptions.showShareButton)
            .showFireworkLogo(options.showFireworkLogo ?: defaultOptions.showFireworkLogo)
            .autoPlayOnComplete(options.autoPlayOnComplete ?: defaultOptions.autoPlayOnComplete)
            .showMuteButton(options.showMuteButton ?: defaultOptions.showMuteButton)
            .showPlayPauseButtonInReplay(options.showPlayPauseButtonInReplay ?: defaultOptions.showPlayPauseButtonInReplay)
            .autoplay(options.autoplay ?: defaultOptions.autoplay)
            .enablePipMode(options.enablePipMode ?: defaultOptions.enablePipMode)
            .shareBaseUrl(options.shareBaseUrl ?: defaultOptions.shareBaseUrl)
            .logoConfig(options.logoConfig ?: defaultOptions.logoConfig)
            .sdkHandleCtaButtonClick(options.sdkHandleCtaButtonClick ?: defaultOptions.sdkHandleCtaButtonClick)
            .playerUiOption(prioritizedMerge(options.playerUiOption, defaultOptions.playerUiOption))
            .build()
    }

    private fun prioritizedMerge(options: TitleOption, defaultOptions: TitleOption): TitleOption {
        // The color is resolved first with the usual fallback, because it is needed below to build
        // a drawable when neither side supplies one.
        val feedTitleBackgroundColor: Number? = options.feedTitleBackgroundColor ?: defaultOptions.feedTitleBackgroundColor
        var feedTitleBackgroundDrawable: GradientDrawable? = options.feedTitleBackgroundDrawable

        // Drawable precedence is high drawable, then low drawable, then one built from the merged
        // color. So a low-priority drawable wins over a high-priority color: high color set with
        // no drawable plus a low drawable gives the low drawable.
        if (feedTitleBackgroundDrawable == null) {
            feedTitleBackgroundDrawable = defaultOptions.feedTitleBackgroundDrawable

            // Without any drawable, build one from the background color if present
            if (feedTitleBackgroundDrawable == null && feedTitleBackgroundColor != null) {
                feedTitleBackgroundDrawable = GradientDrawable().apply {
                    // The Number is narrowed with toInt, so a value held as a Long or Double is
                    // cut to an Int color.
                    setColor(feedTitleBackgroundColor.toInt())
                }
            }
        }

        // The merged color is not handed to the builder; it reaches the result only through the
        // drawable built above.
        return TitleOption.Builder()
            .showFeedTitle(options.showFeedTitle ?: defaultOptions.showFeedTitle)
            .feedTitleTextTypeface(options.feedTitleTextTypeface ?: defaultOptions.feedTitleTextTypeface)
            .feedTitleTextColor(options.feedTitleTextColor ?: defaultOptions.feedTitleTextColor)
            .feedTitleBackgroundDrawable(feedTitleBackgroundDrawable)
            .feedTitleTextSize(options.feedTitleTextSize ?: defaultOptions.feedTitleTextSize)
            .feedTitleTextNumberOfLines(options.feedTitleTextNumberOfLines ?: defaultOptions.feedTitleTextNumberOfLines)
            .feedTitleTextPadding(options.feedTitleTextPadding ?: defaultOptions.feedTitleTextPadding)
            .build()
    }

    private fun prioritizedMerge(options: AdOption, defaultOptions: AdOption): AdOption {
        return AdOption.Builder()
            .adsFetchTimeoutInSeconds(options.adsFetchTimeoutInSeconds ?: defaultOptions.adsFetchTimeoutInSeconds ?: 10)
            .vastAttributes(options.vastAttributes ?: defaultOptions.vastAttributes ?: mapOf())
            .build()
    }

    private fun prioritizedMerge(options: AdBadgeOption, defaultOptions: AdBadgeOption): AdBadgeOption {
        return AdBadgeOption.Builder()
            .adBadgeBackColor(options.adBadgeBackColor ?: defaultOptions.adBadgeBackColor)
            .adBadgeTextColor(options.adBadgeTextColor ?: defaultOptions.adBadgeTextColor)
            .adBadgeLabel(options.adBadgeLabel ?: defaultOptions.adBadgeLabel)
            .adBadgeIsHidden(options.adBadgeIsHidden ?: defaultOptions.adBadgeIsHidden)
            .adBadgeShowOnThumbnails(options.adBadgeShowOnThumbnails ?: defaultOptions.adBadgeShowOnThumbnails)
            .adBadgeTypeface(options.adBadgeTypeface ?: defaultOptions.adBadgeTypeface)
            .build()
    }

    /**
     * Only feedResource is carried over into the merged base group.
     */
    private fun prioritizedMerge(options: BaseOption, defaultOptions: BaseOption): BaseOption {
        return BaseOption.Builder()
            .feedResource(options.feedResource ?: defaultOptions.feedResource)
            .build()
    }

    /**
     * Both inputs may be null, so every read uses a safe call; with both null the builder still
     * runs and gets null for all four options.
     */
    private fun prioritizedMerge(options: PlayerUiOption?, defaultOptions: PlayerUiOption?): PlayerUiOption {
        return PlayerUiOption.Builder()
            .videoDetailsOption(options?.videoDetailsOption ?: defaultOptions?.videoDetailsOption)
            .closeButtonOption(options?.closeButtonOption ?: defaultOptions?.closeButtonOption)
            .muteButtonOption(options?.muteButtonOption ?: defaultOptions?.muteButtonOption)
            .playbackButtonOption(options?.playbackButtonOption ?: defaultOptions?.playbackButtonOption)
            .build()
    }
}
