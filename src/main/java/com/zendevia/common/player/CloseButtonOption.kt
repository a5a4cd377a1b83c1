/*
 * Holds an optional close button icon, set through the nested builder and left null unless given.
 */
package com.zendevia.common.player

import com.zendevia.common.widget.WidgetImage

class CloseButtonOption private constructor(val icon: WidgetImage?) {

    class Builder {
        private var icon: WidgetImage? = null

        fun icon(icon: WidgetImage?) = apply { this.icon = icon }

        fun build() = CloseButtonOption(icon)
    }
}
