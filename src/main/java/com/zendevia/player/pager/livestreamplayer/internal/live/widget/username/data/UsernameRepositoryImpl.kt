/*
 * Keeps the current username for one livestream as a StateFlow, merging names pushed by the data
 * source's event flow with the results of local update calls. Events are collected into a state
 * flow on the main dispatcher and combined with a local override flow. After a successful update
 * sets the override, it wins over every later event. updateUsername maps the data source's result
 * to the domain result and logs it. destroy cancels the scope that runs both collections.
 */
package com.zendevia.player.pager.livestreamplayer.internal.live.widget.username.data

import com.zendevia.channelconn.username.LivestreamUsername
import com.zendevia.channelconn.username.LivestreamUsernameDataSource
import com.zendevia.channelconn.username.LivestreamUsernameUpdateResult
import com.zendevia.player.pager.livestreamplayer.internal.log.LivestreamLogger
import com.zendevia.player.pager.livestreamplayer.internal.widget.username.domain.UpdateUsernameResult
import com.zendevia.player.pager.livestreamplayer.internal.widget.username.domain.UsernameRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.stateIn

internal class UsernameRepositoryImpl(
    private val livestreamId: String,
    private val livestreamUsernameDataSource: LivestreamUsernameDataSource,
    private val logger: LivestreamLogger,
) : UsernameRepository {
    /**
     * Owns both stateIn collections below, so cancelling it in destroy stops every flow this class
     * keeps up to date.
     */
    private val uiScope = CoroutineScope(Dispatchers.Main + Job())
    /**
     * Eagerly starts collecting at construction, so an event that arrives before anyone observes
     * usernameStateFlow is still kept; the value is null until the first event.
     */
    private val usernameEventStateFlow: StateFlow<LivestreamUsername?> =
        livestreamUsernameDataSource.usernameEventFlow
            .stateIn(uiScope, SharingStarted.Eagerly, null)

    /**
     * Holds the newUsername of the last successful update, and null means fall back to the event
     * stream. Because the event side is filtered for non-null, the combined flow stays null until
     * the first event arrives, even after a successful update.
     */
    private val _usernameStateFlow = MutableStateFlow<String?>(null)

    // A locally updated username takes precedence over the one from the event stream
    override val usernameStateFlow: StateFlow<String?> = combine(
        _usernameStateFlow,
        usernameEventStateFlow.filterNotNull()
    ) { oldValue, latestUsername ->
        oldValue ?: latestUsername.username
    }.stateIn(uiScope, SharingStarted.Lazily, null)

    override suspend fun updateUsername(username: String?): UpdateUsernameResult {
        return when(val result = livestreamUsernameDataSource.updateUsername(username)) {
            is LivestreamUsernameUpdateResult.Success -> {
                logger.v("$livestreamId - Username updated - ${result.newUsername}")
                // A null newUsername clears the override, and the combined flow goes back to the
                // latest event's username.
                _usernameStateFlow.value = result.newUsername
                UpdateUsernameResult.Success
            }
            is LivestreamUsernameUpdateResult.Failure -> {
                // NoConnection gets a fixed message, while UnknownError passes its cause through
                // to the domain result.
                when(result) {
                    LivestreamUsernameUpdateResult.Failure.NoConnection -> {
                        logger.e("$livestreamId - Error updating username - No connection")
                        UpdateUsernameResult.Failed("No connection")
                    }
                    is LivestreamUsernameUpdateResult.Failure.UnknownError -> {
                        logger.e("$livestreamId - Error updating username - Unknown error ${result.cause}")
                        UpdateUsernameResult.Failed(result.cause)
                    }
                }
            }
        }
    }

    override fun destroy() {
        uiScope.cancel()
    }
}
