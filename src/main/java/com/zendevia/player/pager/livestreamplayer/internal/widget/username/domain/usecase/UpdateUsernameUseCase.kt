/*
 * Checks and submits a new username for one livestream, and maps the repository's outcome to this
 * use case's own Result. Blank input is rejected before any repository call; otherwise the trimmed
 * name is sent. A repository failure keeps its cause as the error message. Each step is logged
 * with the livestream id.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.username.domain.usecase

import com.zendevia.player.pager.livestreamplayer.internal.log.LivestreamLogger
import com.zendevia.player.pager.livestreamplayer.internal.widget.username.domain.UpdateUsernameResult
import com.zendevia.player.pager.livestreamplayer.internal.widget.username.domain.UsernameRepository

internal class UpdateUsernameUseCase(
    private val livestreamId: String,
    private val usernameRepository: UsernameRepository,
    private val logger: LivestreamLogger,
) {
    sealed interface Result {
        object Success : Result
        sealed interface Failed : Result {
            object EmptyUsernameError : Result
            data class ServerError(val errorMessage: String) : Result
        }
    }

    suspend operator fun invoke(username: String): Result {
        logger.i("$livestreamId - Updating username - $username")
        // Whitespace-only input such as "   " counts as blank, so it never reaches the repository.
        if (username.isBlank()) return Result.Failed.EmptyUsernameError

        // Only the trimmed value is sent, so " bob " is stored as "bob", while the log above shows
        // the raw input.
        val result = usernameRepository.updateUsername(
            username = username.trim()
        )
        // The when is exhaustive over the sealed result, so a new repository outcome forces a
        // change here.
        return when (result) {
            UpdateUsernameResult.Success -> {
                logger.v("$livestreamId - Username updated")
                Result.Success
            }

            is UpdateUsernameResult.Failed -> {
                logger.e("$livestreamId - Error updating username - ${result.cause}")
                Result.Failed.ServerError(
                    errorMessage = result.cause,
                )
            }
        }
    }
}
