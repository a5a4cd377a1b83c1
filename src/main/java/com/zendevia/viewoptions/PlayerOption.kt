package com.zendevia.viewoptions

import com.zendevia.common.PlayerMode
import com.zendevia.common.player.PlayerUiOption

/**
 * sdkHandleCtaButtonClick and logoConfig are var, so they can still change after build(). All
 * other fields are fixed once built.
 */
public class PlayerOption private constructor(
    /**
     * The view mode of the player.
     *
     * @see [PlayerMode]
     */
    public val playerMode: PlayerMode? = null,

    /**
     * The firework logo is visible on the player if set to true.
     */
    public val showFireworkLogo: Boolean? = null,

    /**
     * The share button is visible on the player if set to true.
     */
    public val showShareButton: Boolean? = null,

    /**
     * The mute button is visible on the player if set to true.
     */
    public val showMuteButton: Boolean? = null,

    /**
     * The play pause button is visible on the player if set to true.
     */
    public val showPlayPauseButtonInReplay: Boolean? = null,

    /**
     * Every item in the feed after the currently playing item is queued to be watched
     * if set to true.
     */
    public val autoPlayOnComplete: Boolean? = null,

    /**
     * When autoplay is enabled, as soon as item is rendered, player will play automatically.
     */
    public val autoplay: Boolean? = null,

    /**
     * Enables pip mode for the player.
     */
    public val enablePipMode: Boolean? = null,

    /**
     * Share url of the app for the share event.
     */
    public val shareBaseUrl: String? = null,

    /**
     * If set to true, the SDK handles cta button clicks itself.
     */
    public var sdkHandleCtaButtonClick: Boolean? = null,

    /**
     * If set, see [LogoConfig.Logo.CreatorLogo] and [LogoConfig.Logo.AggregatorLogo]
     */
    public var logoConfig: LogoConfig? = null,

    public val playerUiOption: PlayerUiOption
) {
    public class Builder {
        private var playerMode: PlayerMode? = null
        private var showFireworkLogo: Boolean? = null
        private var showShareButton: Boolean? = null
        private var showMuteButton: Boolean? = null
        private var showPlayPauseButtonInReplay: Boolean? = null
        private var autoPlayOnComplete: Boolean? = null
        private var autoplay: Boolean? = null
        private var enablePipMode: Boolean? = null
        private var shareBaseUrl: String? = null
        private var sdkHandleCtaButtonClick: Boolean? = null
        private var logoConfig: LogoConfig? = null
        /**
         * Nullable only inside the builder; build() always swaps null for a default.
         */
        private var playerUiOption: PlayerUiOption? = null


        public fun playerMode(playerMode: PlayerMode?): Builder = apply {
            this.playerMode = playerMode
        }

        public fun showFireworkLogo(showFireworkLogo: Boolean?): Builder = apply {
            this.showFireworkLogo = showFireworkLogo
        }

        public fun showShareButton(showShareButton: Boolean?): Builder = apply {
            this.showShareButton = showShareButton
        }

        public fun showMuteButton(showMuteButton: Boolean?): Builder = apply {
            this.showMuteButton = showMuteButton
        }

        public fun showPlayPauseButtonInReplay(showPlayPauseButtonInReplay: Boolean?): Builder = apply {
            this.showPlayPauseButtonInReplay = showPlayPauseButtonInReplay
        }

        public fun autoPlayOnComplete(autoPlayOnComplete: Boolean?): Builder = apply {
            this.autoPlayOnComplete = autoPlayOnComplete
        }

        public fun autoplay(autoplay: Boolean?): Builder = apply {
            this.autoplay = autoplay
        }

        public fun enablePipMode(enablePipMode: Boolean?): Builder = apply {
            this.enablePipMode = enablePipMode
        }

        public fun shareBaseUrl(shareBaseUrl: String?): Builder = apply {
            this.shareBaseUrl = shareBaseUrl
        }

        public fun sdkHandleCtaButtonClick(sdkHandleCtaButtonClick: Boolean?): Builder = apply {
            this.sdkHandleCtaButtonClick = sdkHandleCtaButtonClick
        }

        public fun logoConfig(logoConfig: LogoConfig?): Builder = apply {
            this.logoConfig = logoConfig
        }

        public fun playerUiOption(playerUiOption: PlayerUiOption?): Builder = apply {
            this.playerUiOption = playerUiOption
        }

        /**
         * playerUiOption is the only non-null field: when it is unset, a default PlayerUiOption
         * from an empty builder is used. Every other unset field stays null so the companion
         * defaults can apply later.
         */
        public fun build(): PlayerOption {
            // Arguments are named, so their order here differs from the constructor's without
            // effect.
            return PlayerOption(
                playerMode = playerMode,
                showShareButton = showShareButton,
                showFireworkLogo = showFireworkLogo,
                autoPlayOnComplete = autoPlayOnComplete,
                showMuteButton = showMuteButton,
                showPlayPauseButtonInReplay = showPlayPauseButtonInReplay,
                autoplay = autoplay,
                enablePipMode = enablePipMode,
                shareBaseUrl = shareBaseUrl,
                sdkHandleCtaButtonClick = sdkHandleCtaButtonClick,
                logoConfig = logoConfig,
                playerUiOption = playerUiOption ?: PlayerUiOption.Builder().build(),
            )
        }
    }

    /**
     * Fallbacks for null builder fields. Controls are shown and autoplay-on-complete is on by
     * default, while autoplay and PiP are off.
     */
    public companion object {
        public val DEFAULT_PLAYER_MODE = PlayerMode.FULL_BLEED_MODE
        /**
         * An empty share base URL is the default when none is set.
         */
        internal const val DEFAULT_SHARE_BASE_URL = ""
        internal const val DEFAULT_SHOW_SHARE_BUTTON = true
        internal const val DEFAULT_SHOW_FIREWORK_LOGO = true
        internal const val DEFAULT_SHOW_MUTE_BUTTON = true
        internal const val DEFAULT_SHOW_PLAY_PAUSE_BUTTON_IN_REPLAY = true
        internal const val DEFAULT_AUTO_PLAY_ON_COMPLETE = true
        internal const val DEFAULT_AUTOPLAY = false
        internal const val DEFAULT_ENABLE_PIP_MODE = false
        /**
         * The default is true, so the SDK handles CTA clicks itself unless this is set to false.
         */
        internal const val DEFAULT_SDK_HANDLE_CTA_BUTTON_CLICK = true
        /**
         * Without a logo config, no logo is shown.
         */
        public val DEFAULT_LOGO_CONFIG = LogoConfig.NoLogo
    }
}
