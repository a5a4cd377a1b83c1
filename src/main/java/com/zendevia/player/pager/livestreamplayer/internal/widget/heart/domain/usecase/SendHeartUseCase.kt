/*
 * Sends one heart for a livestream. It logs the attempt and reports an analytics event, then calls
 * the repository. The repository's outcome is mapped to this use case's own Result type.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.heart.domain.usecase

import com.zendevia.analyticsevents.HostAppAnalyticsReporter
import com.zendevia.analyticsevents.livestream.LivestreamAnalyticEvent
import com.zendevia.player.pager.livestreamplayer.internal.log.LivestreamLogger
import com.zendevia.player.pager.livestreamplayer.internal.widget.heart.domain.HeartRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.heart.domain.SendHeartResult

internal class SendHeartUseCase(
    private val livestreamId: String,
    private val heartRepository: HeartRepository,
    private val logger: LivestreamLogger,
    private val hostAppAnalyticsReporter: HostAppAnalyticsReporter
) {
    /**
     * Suspends while the repository sends, so it must be called from a coroutine.
     */
    suspend operator fun invoke(): Result {
        logger.i("$livestreamId - Sending heart")
        // The like is reported before the send, so it is recorded even when the repository call
        // fails.
        hostAppAnalyticsReporter.report(LivestreamAnalyticEvent.UserSentLike(livestreamId))
        val result = heartRepository.sendHeart()
        return when (result) {
            SendHeartResult.Success -> {
                logger.v("$livestreamId - Heart sent")
                Result.Success
            }

            is SendHeartResult.Failed -> {
                // A null cause appears in the log as the text null.
                logger.e("$livestreamId - Error sending heart - ${result.cause}")
                Result.Failed(result.cause)
            }
        }
    }

    /**
     * Mirrors SendHeartResult. A failure's cause passes through unchanged as errorMessage,
     * including null.
     */
    sealed interface Result {
        object Success : Result
        data class Failed(val errorMessage: String?) : Result
    }
}
