/*
 * Carries one integer batch count for a heart event.
 */
package com.zendevia.channelconn.heart

public data class LivestreamHeartEvent(val batchCount: Int)
