/*
 * Reports the total time spent buffering alongside the stream context fields that every QosLog
 * report shares.
 */
package com.zendevia.remotelogger.qos

import com.zendevia.remotelogger.Severity

/**
 * QoS of play-back buffering ratio.
 */
data class PlayerBufferRatio(
    val totalTimeSpentBuffering: Long,
    override val elapsedTimeInMillis: Long,
    override val isActive: Boolean,
    override val liveStreamStatus: QosLivestreamStatus,
    override val liveStreamId: String,
    override val provider: String,
    override val liveStreamSdkVersion: String
) : QosLog {
    /**
     * CRITICAL, the same level as player errors; as a body property, a caller can never change it.
     */
    override val severity: Severity = Severity.CRITICAL
    /**
     * A fixed key, so it is left out of the generated toString.
     */
    override val eventName: String = "livestream:player_buffering_ratio"
}
