/*
 * Records that a websocket channel connected, tagged with phoenixSdkVersion alongside the
 * livestream context fields that QosLog requires of every event.
 */
package com.zendevia.remotelogger.qos

import com.zendevia.remotelogger.Severity

data class WebSocketConnected(
    val phoenixSdkVersion: String,
    override val elapsedTimeInMillis: Long,
    override val isActive: Boolean,
    override val liveStreamStatus: QosLivestreamStatus,
    override val liveStreamId: String,
    override val provider: String,
    override val liveStreamSdkVersion: String
) : QosLog {
    /**
     * A successful connect is always informational.
     */
    override val severity: Severity = Severity.INFO
    override val eventName: String = "livestream:websocket_channel_connect"
}
