/*
 * Suspending saves and reads of the last video id, channel id and engagement time in milliseconds;
 * each read returns a nullable value.
 */
package com.zendevia.datatracking.commerce

interface LastEngagementEventRepository {
    suspend fun saveLastVideoId(videoId: String)

    suspend fun getLastVideoId(): String?

    suspend fun saveLastChannelId(channelId: String)

    suspend fun getLastChannelId(): String?

    suspend fun saveLastEngagementEventMillis(millis: Long)

    suspend fun getLastEngagementEventMillis(): Long?
}
