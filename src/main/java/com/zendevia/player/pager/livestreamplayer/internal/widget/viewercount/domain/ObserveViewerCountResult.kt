/*
 * Outcome of observing viewer counts: either a flow of counts or a failure with an optional
 * message.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.viewercount.domain

import kotlinx.coroutines.flow.Flow

internal sealed interface ObserveViewerCountResult {
    data class Success(val viewerCountFlow: Flow<Int>) : ObserveViewerCountResult
    data class Failed(val errorMessage: String?) : ObserveViewerCountResult
}
