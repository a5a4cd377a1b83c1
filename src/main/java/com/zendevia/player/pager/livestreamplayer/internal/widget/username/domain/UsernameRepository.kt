/*
 * Holds the viewer's username as a state flow, updates it (null is accepted) and provides destroy
 * for teardown.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.username.domain

import kotlinx.coroutines.flow.StateFlow

internal interface UsernameRepository {
    val usernameStateFlow: StateFlow<String?>

    suspend fun updateUsername(username: String?): UpdateUsernameResult

    fun destroy()
}
