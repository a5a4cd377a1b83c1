/*
 * Carries one player startup-time measurement, in whole seconds, along with the livestream context
 * fields that QosLog requires of every event.
 */
package com.zendevia.remotelogger.qos

import com.zendevia.remotelogger.Severity

data class VideoStartupTime(
    val startupSeconds: Int,
    override val elapsedTimeInMillis: Long,
    override val isActive: Boolean,
    override val liveStreamStatus: QosLivestreamStatus,
    override val liveStreamId: String,
    override val provider: String,
    override val liveStreamSdkVersion: String
) : QosLog {
    /**
     * Startup time is always reported as informational.
     */
    override val severity: Severity = Severity.INFO
    override val eventName: String = "livestream:player_startup_time"
}
