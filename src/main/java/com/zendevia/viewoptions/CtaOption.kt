package com.zendevia.viewoptions

import com.zendevia.common.cta.CtaDelay
import com.zendevia.common.cta.CtaDelayUnit

/**
 * Every field is nullable and fixed after build(), so null means "not set" and not "off".
 */
public class CtaOption private constructor(
    /**
     * Shows CTA buttons with the specified delay.
     *
     * @see CtaDelay
     */
    public val ctaDelay: CtaDelay? = null,

    /**
     * The way the CTA button is displayed.
     *
     * @see CtaMode
     */
    public val ctaMode: CtaMode? = null,

    /**
     * Controls highlight behavior of CTA button displayed on video.
     *
     * @see CtaDelay
     */
    public val ctaHighlightDelay: CtaDelay? = null
) {
    public enum class CtaMode() {
        FULL_WIDTH,
        COMPACT,
        SIZE_TO_FIT,
    }

    public class Builder() {

        private var ctaDelay: CtaDelay? = null
        private var ctaMode: CtaMode? = null
        private var ctaHighlightDelay: CtaDelay? = null

        public fun ctaDelay(ctaDelay: CtaDelay?): Builder = apply {
            this.ctaDelay = ctaDelay
        }

        public fun ctaMode(ctaMode: CtaMode?): Builder = apply {
            this.ctaMode = ctaMode
        }

        public fun ctaHighlightDelay(ctaHighlightDelay: CtaDelay?): Builder = apply {
            this.ctaHighlightDelay = ctaHighlightDelay
        }

        /**
         * Unset fields stay null, so the caller falls back to the companion defaults rather than
         * this class filling them in.
         */
        public fun build(): CtaOption = CtaOption(
            ctaDelay = ctaDelay,
            ctaMode = ctaMode,
            ctaHighlightDelay = ctaHighlightDelay,
        )
    }

    /**
     * Defaults used when the matching option is left null; FULL_WIDTH applies when no mode is
     * given.
     */
    public companion object {
        public val DEFAULT_CTA_DELAY_UNIT_TYPE = CtaDelayUnit.SECONDS
        public val DEFAULT_CTA_MODE = CtaMode.FULL_WIDTH
    }
}
