/*
 * Streams whether the viewer count is enabled, and its integer values.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.viewercount.domain

import kotlinx.coroutines.flow.Flow

internal interface ViewerCountRepository {
    val viewerCountEnabledFlow: Flow<Boolean>

    val viewerCountFlow: Flow<Int>
}
