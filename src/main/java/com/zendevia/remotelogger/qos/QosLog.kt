/*
 * When a QosLog is reported, each instance field of the implementing class becomes a JSON key, so
 * any extra fields are sent too.
 */
package com.zendevia.remotelogger.qos

import com.zendevia.remotelogger.Severity

/**
 * One quality-of-service measurement of a livestream.
 */
interface QosLog {
    val severity: Severity
    val eventName: String
    val elapsedTimeInMillis: Long
    val isActive: Boolean
    val liveStreamStatus: QosLivestreamStatus
    val liveStreamId: String
    val provider: String
    val liveStreamSdkVersion: String
}
