/*
 * Holds the look of a feed title as eight optional values that a host sets through the Builder,
 * which is the only way to make one because the constructor is private. The builder stores each
 * value as given, and build copies them all into a new, read-only TitleOption.
 */
package com.zendevia.viewoptions

import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable

/**
 * How the title under or over each thumbnail of a feed looks; null keeps the default.
 */
public class TitleOption private constructor(
    public val showFeedTitle: Boolean? = null,
    public val feedTitleTextTypeface: Typeface? = null,
    public val feedTitleTextColor: Int? = null,
    public val feedTitleBackgroundColor: Int? = null,
    public val feedTitleBackgroundDrawable: GradientDrawable? = null,
    public val feedTitleTextSize: Int? = null,
    public val feedTitleTextNumberOfLines: Int? = null,
    public val feedTitleTextPadding: Int? = null,
) {
    /**
     * Starts with every value null, so an untouched builder builds the all-default option that
     * ViewOptions uses when no title option is given.
     */
    public class Builder {
        private var showFeedTitle: Boolean? = null
        private var feedTitleTextTypeface: Typeface? = null
        private var feedTitleTextColor: Int? = null
        private var feedTitleBackgroundColor: Int? = null
        private var feedTitleBackgroundDrawable: GradientDrawable? = null
        private var feedTitleTextSize: Int? = null
        private var feedTitleTextNumberOfLines: Int? = null
        private var feedTitleTextPadding: Int? = null

        /**
         * Each setter accepts null, which clears a value set before, and returns the same builder
         * for chaining.
         */
        public fun showFeedTitle(showFeedTitle: Boolean?): Builder = apply { this.showFeedTitle = showFeedTitle }

        public fun feedTitleTextTypeface(typeface: Typeface?): Builder = apply { this.feedTitleTextTypeface = typeface }

        public fun feedTitleTextColor(color: Int?): Builder = apply { this.feedTitleTextColor = color }

        public fun feedTitleBackgroundColor(color: Int?): Builder = apply { this.feedTitleBackgroundColor = color }

        public fun feedTitleBackgroundDrawable(drawable: GradientDrawable?): Builder = apply { this.feedTitleBackgroundDrawable = drawable }

        public fun feedTitleTextSize(size: Int?): Builder = apply { this.feedTitleTextSize = size }

        public fun feedTitleTextNumberOfLines(lines: Int?): Builder = apply { this.feedTitleTextNumberOfLines = lines }

        public fun feedTitleTextPadding(padding: Int?): Builder = apply { this.feedTitleTextPadding = padding }

        /**
         * Makes a new TitleOption on every call, so the builder can be changed and built again
         * without altering the fields of earlier results.
         */
        public fun build(): TitleOption = TitleOption(
            showFeedTitle,
            feedTitleTextTypeface,
            feedTitleTextColor,
            feedTitleBackgroundColor,
            feedTitleBackgroundDrawable,
            feedTitleTextSize,
            feedTitleTextNumberOfLines,
            feedTitleTextPadding,
        )
    }
}
