package com.zendevia.player.pager.livestreamplayer.internal.widget.viewercount.data

import com.zendevia.channelconn.viewercount.LivestreamViewerCountDataSource
import com.zendevia.player.pager.livestreamplayer.internal.widget.viewercount.domain.ViewerCountRepository
import fl.g_2
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

internal class ViewerCountRepositoryImpl(
    livestreamViewerCountDataSource: LivestreamViewerCountDataSource
) : ViewerCountRepository {
    /**
     * Exposed as-is from the data source, with no transformation.
     */
    override val viewerCountEnabledFlow = livestreamViewerCountDataSource.viewerCountEnabledFlow

    /**
     * Each event is reduced to its viewerCount; g_2.r is applied to the source flow before that
     * mapping.
     */
    override val viewerCountFlow: Flow<Int> = g_2.r(livestreamViewerCountDataSource.viewerCountEventFlow)
        .map { viewerCountEvent -> viewerCountEvent.viewerCount }
}
