/*
 * Holds optional mute and unmute icons, set only through the nested builder; any icon not given
 * reaches the instance as null.
 */
package com.zendevia.common.player

import com.zendevia.common.widget.WidgetImage

class MuteButtonOption private constructor(val muteIcon: WidgetImage?, val unmuteIcon: WidgetImage?) {

    class Builder {
        private var muteIcon: WidgetImage? = null
        private var unmuteIcon: WidgetImage? = null

        fun muteIcon(muteIcon: WidgetImage?) = apply { this.muteIcon = muteIcon }
        fun unmuteIcon(unmuteIcon: WidgetImage?) = apply { this.unmuteIcon = unmuteIcon }

        fun build() = MuteButtonOption(muteIcon, unmuteIcon)
    }
}
