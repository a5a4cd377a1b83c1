/*
 * Records a websocket channel disconnect with phoenixSdkVersion and the shared livestream context,
 * choosing severity by cause.
 */
package com.zendevia.remotelogger.qos

import com.zendevia.remotelogger.Severity

data class WebSocketDisconnected(
    val phoenixSdkVersion: String,
    val userTriggered: Boolean,
    override val elapsedTimeInMillis: Long,
    override val isActive: Boolean,
    override val liveStreamStatus: QosLivestreamStatus,
    override val liveStreamId: String,
    override val provider: String,
    override val liveStreamSdkVersion: String
) : QosLog {
    /**
     * Set once at construction from userTriggered: a user-caused disconnect logs as INFO, while
     * any other (userTriggered false) escalates to CRITICAL.
     */
    override val severity: Severity = if (userTriggered) Severity.INFO else Severity.CRITICAL
    override val eventName: String = "livestream:websocket_channel_disconnect"
}
