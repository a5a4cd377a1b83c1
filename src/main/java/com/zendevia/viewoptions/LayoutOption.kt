/*
 * Collects feed layout settings in an immutable LayoutOption whose fields are all nullable, with
 * null meaning the caller did not set that value. Callers chain the Builder's setters, each of
 * which returns the same builder, and build() copies all nine values into a new instance through
 * the private constructor. The companion holds default values for layout, columns, corners, play
 * icon and title position. The play-icon width default is computed on first access: it pulls a
 * Context from the global DI scope and converts 24dp to pixels.
 */
package com.zendevia.viewoptions

import android.content.Context
import com.zendevia.common.dpToPx
import com.zendevia.common.feed.FeedLayout
import com.zendevia.common.feed.FeedTitlePosition
import com.zendevia.di.GlobalDiScope
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey

public class LayoutOption private constructor(
    /**
     * If not provided, FeedView uses 2 columns by default.
     */
    public val columnCount: Int? = null,

    /**
     * Layout is set to FeedLayout.HORIZONTAL by default.
     */
    public val feedLayout: FeedLayout? = null,

    /**
     * Rendered feed's background color.
     */
    public val backgroundColor: Int? = null,

    /**
     * Spacing between feed items.
     */
    public val itemSpacing: Int? = null,

    /**
     * Enables rounded corner in feed items.
     */
    public val roundedCorner: Boolean? = null,

    /**
     * Radius of rounded corner.
     */
    public val roundedCornerRadius: Int? = null,

    /**
     * Controls visibility of the play icon.
     */
    public val showPlayIcon: Boolean? = null,

    /**
     * Width of the play icon in pixels.
     */
    public val playIconWidth: Int? = null,

    /**
     * Position of item titles in feed items.
     *
     * @see FeedTitlePosition
     */
    public val feedTitlePosition: FeedTitlePosition? = null
) {
    /**
     * Every setter accepts null, so passing null clears a value set earlier. The builder can be
     * reused, and each build() returns a new LayoutOption from its current state.
     */
    public class Builder {
        private var columnCount: Int? = null
        private var feedLayout: FeedLayout? = null
        private var backgroundColor: Int? = null
        private var itemSpacing: Int? = null
        private var roundedCorner: Boolean? = null
        private var roundedCornerRadius: Int? = null
        private var showPlayIcon: Boolean? = null
        private var playIconWidth: Int? = null
        private var feedTitlePosition: FeedTitlePosition? = null

        public fun columnCount(columnCount: Int?): Builder = apply {
            this.columnCount = columnCount
        }

        public fun feedLayout(feedLayout: FeedLayout?): Builder = apply {
            this.feedLayout = feedLayout
        }

        public fun backgroundColor(backgroundColor: Int?): Builder = apply {
            this.backgroundColor = backgroundColor
        }

        public fun itemSpacing(itemSpacing: Int?): Builder = apply {
            this.itemSpacing = itemSpacing
        }

        public fun roundedCorner(roundedCorner: Boolean?): Builder = apply {
            this.roundedCorner = roundedCorner
        }

        public fun roundedCornerRadius(roundedCornerRadius: Int?): Builder = apply {
            this.roundedCornerRadius = roundedCornerRadius
        }

        public fun showPlayIcon(showPlayIcon: Boolean?): Builder = apply {
            this.showPlayIcon = showPlayIcon
        }

        public fun playIconWidth(playIconWidth: Int?): Builder = apply {
            this.playIconWidth = playIconWidth
        }

        public fun feedTitlePosition(feedTitlePosition: FeedTitlePosition?): Builder =
            apply { this.feedTitlePosition = feedTitlePosition }

        /**
         * No checks run here, so a zero columnCount or a negative itemSpacing passes through
         * unchanged.
         */
        public fun build(): LayoutOption = LayoutOption(
            columnCount = columnCount,
            feedLayout = feedLayout,
            backgroundColor = backgroundColor,
            itemSpacing = itemSpacing,
            roundedCorner = roundedCorner,
            roundedCornerRadius = roundedCornerRadius,
            showPlayIcon = showPlayIcon,
            playIconWidth = playIconWidth,
            feedTitlePosition = feedTitlePosition,
        )
    }

    public companion object {
        public val DEFAULT_FEED_LAYOUT = FeedLayout.HORIZONTAL
        internal const val DEFAULT_COLUMN_COUNT = 2
        internal const val DEFAULT_SHOW_ROUNDED_CORNER = false
        /**
         * This is a bare number with no dp-to-pixel conversion, unlike the play-icon width below.
         */
        internal const val DEFAULT_ROUNDED_CORNER_RADIUS_VALUE = 5
        internal const val DEFAULT_SHOW_PLAY_ICON = true

        // 24dp converted to pixels with the Context provided by the global DI scope
        public val DEFAULT_PLAY_ICON_WIDTH_IN_DP: Int by lazy {
            // Builds the key under which GlobalDiScope.provide looks up a Context.
            val key = createKey("", Context::class.java)
            // The lookup runs only when this property is first read, not when the class loads, so
            // the DI scope must hold a Context by then. Otherwise error() throws
            // IllegalStateException, lazy stores nothing, and the next read tries again.
            val context = GlobalDiScope.provide(key, ParametersHolder()) as Context?
                ?: error("No value found for type ${Context::class.java}")
            // lazy caches the converted Int, so later reads reuse the result computed with the
            // Context found on first access.
            24.toFloat().dpToPx(context)
        }
        public val DEFAULT_FEED_TITLE_POSITION = FeedTitlePosition.NESTED
    }
}
