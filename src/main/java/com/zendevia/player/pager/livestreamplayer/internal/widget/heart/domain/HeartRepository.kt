/*
 * Streams integer heart values and sends a heart, reporting a SendHeartResult.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.heart.domain

import kotlinx.coroutines.flow.Flow

internal interface HeartRepository {
    val heartFlow: Flow<Int>

    suspend fun sendHeart(): SendHeartResult
}
