/*
 * Reports the playback width, height and bitrate alongside the stream context fields that every
 * QosLog report shares.
 */
package com.zendevia.remotelogger.qos

import com.zendevia.remotelogger.Severity

/**
 * QoS of play-back resolution.
 */
data class PlayerResolution(
    val width: Int,
    val height: Int,
    val bitrate: Int,
    override val elapsedTimeInMillis: Long,
    override val isActive: Boolean,
    override val liveStreamStatus: QosLivestreamStatus,
    override val liveStreamId: String,
    override val provider: String,
    override val liveStreamSdkVersion: String
) : QosLog {
    /**
     * INFO, the only severity below CRITICAL among these three QoS reports.
     */
    override val severity: Severity = Severity.INFO
    /**
     * A fixed key, so two reports with equal constructor values compare equal whatever this holds.
     */
    override val eventName: String = "livestream:player_resolution"
}
