/*
 * Holds optional play and pause icons, set only through the nested builder; any icon not given
 * reaches the instance as null.
 */
package com.zendevia.common.player

import com.zendevia.common.widget.WidgetImage

class PlaybackButtonOption private constructor(
    val playIcon: WidgetImage?,
    val pauseIcon: WidgetImage?,
) {
    class Builder {
        private var playIcon: WidgetImage? = null
        private var pauseIcon: WidgetImage? = null

        fun playIcon(playIcon: WidgetImage?) = apply { this.playIcon = playIcon }
        fun pauseIcon(pauseIcon: WidgetImage?) = apply { this.pauseIcon = pauseIcon }

        fun build() = PlaybackButtonOption(playIcon, pauseIcon)
    }
}
