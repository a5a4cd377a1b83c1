/*
 * Groups the video details, close, mute and playback options into one value assembled by a
 * builder. Each setter accepts null, and build replaces any null option with a freshly built
 * default, so the finished instance holds no null options.
 */
package com.zendevia.common.player

class PlayerUiOption private constructor(
    val videoDetailsOption: VideoDetailsOption,
    val closeButtonOption: CloseButtonOption,
    val muteButtonOption: MuteButtonOption,
    val playbackButtonOption: PlaybackButtonOption,
) {

    class Builder {
        private var videoDetailsOption: VideoDetailsOption? = null
        private var closeButtonOption: CloseButtonOption? = null
        private var muteButtonOption: MuteButtonOption? = null
        private var playbackButtonOption: PlaybackButtonOption? = null

        fun videoDetailsOption(videoDetailsOption: VideoDetailsOption?) = apply {
            this.videoDetailsOption = videoDetailsOption
        }

        fun closeButtonOption(closeButtonOption: CloseButtonOption?) =
            apply { this.closeButtonOption = closeButtonOption }

        fun muteButtonOption(muteButtonOption: MuteButtonOption?) =
            apply { this.muteButtonOption = muteButtonOption }

        fun playbackButtonOption(playbackButtonOption: PlaybackButtonOption?) =
            apply { this.playbackButtonOption = playbackButtonOption }

        /**
         * Each default comes from that option's own empty builder: with only muteButtonOption set,
         * the close and playback options get null icons, and video details gets a null icon with
         * showCaption true.
         */
        fun build() = PlayerUiOption(
            videoDetailsOption ?: VideoDetailsOption.Builder().build(),
            closeButtonOption ?: CloseButtonOption.Builder().build(),
            muteButtonOption ?: MuteButtonOption.Builder().build(),
            playbackButtonOption ?: PlaybackButtonOption.Builder().build()
        )
    }
}
