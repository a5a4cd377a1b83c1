/*
 * Carries the optional icon the more view draws; null means no icon is applied.
 */
package com.zendevia.player.common.widget.more

import com.zendevia.common.widget.WidgetImage

internal class MoreViewUiState(
    val icon: WidgetImage? = null,
)
