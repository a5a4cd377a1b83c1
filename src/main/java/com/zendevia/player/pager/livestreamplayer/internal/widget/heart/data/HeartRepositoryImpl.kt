/*
 * Adapts a livestream heart data source to the domain repository. Incoming heart events become a
 * flow of batch counts. Sending a heart maps the source's result onto success or failure and logs
 * each outcome, tagged with the livestream id.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.heart.data

import com.zendevia.channelconn.heart.LivestreamHeartDataSource
import com.zendevia.channelconn.heart.LivestreamHeartSendResult
import com.zendevia.player.pager.livestreamplayer.internal.log.LivestreamLogger
import com.zendevia.player.pager.livestreamplayer.internal.widget.heart.domain.HeartRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.heart.domain.SendHeartResult

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map

internal class HeartRepositoryImpl(
    private val livestreamId: String,
    private val livestreamHeartDataSource: LivestreamHeartDataSource,
    private val logger: LivestreamLogger
) : HeartRepository {

    // Emits the batch count of each incoming heart event
    override val heartFlow: Flow<Int> = livestreamHeartDataSource.heartEventFlow
        .filterNotNull()
        .map { event -> event.batchCount }

    override suspend fun sendHeart(): SendHeartResult {
        // Used as an expression without else, so the when must cover every result type.
        return when (val result = livestreamHeartDataSource.sendHeart()) {
            is LivestreamHeartSendResult.Success -> {
                logger.v("$livestreamId - Heart sent")
                SendHeartResult.Success
            }

            is LivestreamHeartSendResult.Failure.NoConnection -> {
                logger.e("$livestreamId - Error sending heart - No connection")
                SendHeartResult.Failed("No connection")
            }

            is LivestreamHeartSendResult.Failure.UnknownError -> {
                // The source's cause is used both in the log and as the failure reason, whereas
                // no-connection gets a fixed reason.
                logger.e("$livestreamId - Error sending heart - Unknown error: ${result.cause}")
                SendHeartResult.Failed(result.cause)
            }
        }
    }
}
