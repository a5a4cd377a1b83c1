package com.zendevia.channelconn.username

import kotlinx.coroutines.flow.Flow

/**
 * The viewer's chat username on a livestream channel, and changing it.
 */
interface LivestreamUsernameDataSource {
    val usernameEventFlow: Flow<LivestreamUsername>

    suspend fun updateUsername(username: String?): LivestreamUsernameUpdateResult
}
