/*
 * Records a playback error's code and message alongside the stream context fields that every
 * QosLog report shares.
 */
package com.zendevia.remotelogger.qos

import com.zendevia.remotelogger.Severity

/**
 * QoS of play-back error.
 */
data class LivestreamPlayerError(
    val errorCode: Int,
    val errorMessage: String,
    override val elapsedTimeInMillis: Long,
    override val isActive: Boolean,
    override val liveStreamStatus: QosLivestreamStatus,
    override val liveStreamId: String,
    override val provider: String,
    override val liveStreamSdkVersion: String
) : QosLog {
    /**
     * Set in the body rather than the constructor, so it stays out of the generated equals,
     * hashCode and copy.
     */
    override val severity: Severity = Severity.CRITICAL
    /**
     * A fixed event key that callers cannot override per instance.
     */
    override val eventName: String = "livestream:player_error"
}
