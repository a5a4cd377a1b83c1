/*
 * Holds the video details button icon and whether the caption is shown, built through a nested
 * builder.
 */
package com.zendevia.common.player

import com.zendevia.common.widget.WidgetImage

class VideoDetailsOption private constructor(
    val buttonIcon: WidgetImage?,
    val showCaption: Boolean,
) {
    class Builder {
        private var buttonIcon: WidgetImage? = null
        /**
         * Nullable so build can tell an unset value from false; an unset value becomes
         * DEFAULT_SHOW_CAPTION, which is true.
         */
        private var showCaption: Boolean? = null

        fun buttonIcon(buttonIcon: WidgetImage?) = apply { this.buttonIcon = buttonIcon }
        fun showCaption(showCaption: Boolean) = apply { this.showCaption = showCaption }

        fun build() = VideoDetailsOption(buttonIcon, showCaption ?: DEFAULT_SHOW_CAPTION)
    }

    companion object {

        private const val DEFAULT_SHOW_CAPTION = true
    }
}
