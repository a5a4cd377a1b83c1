/*
 * Exposes the livestream viewer-count data source to the domain layer as a ViewerCountRepository.
 * The enabled flow is passed through unchanged, while the event flow is narrowed to a flow of
 * plain integer counts; both are taken once, at construction, from the same data source.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.viewercount.data

import com.zendevia.channelconn.viewercount.LivestreamViewerCountDataSource
import com.zendevia.player.pager.livestreamplayer.internal.widget.viewercount.domain.ViewerCountRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map

internal class ViewerCountRepositoryImpl(
    livestreamViewerCountDataSource: LivestreamViewerCountDataSource
) : ViewerCountRepository {
    override val viewerCountEnabledFlow = livestreamViewerCountDataSource.viewerCountEnabledFlow

    /**
     * Each event is reduced to its viewerCount; null events are dropped before that
     * mapping.
     */
    override val viewerCountFlow: Flow<Int> = livestreamViewerCountDataSource.viewerCountEventFlow.filterNotNull()
        .map { viewerCountEvent -> viewerCountEvent.viewerCount }
}
