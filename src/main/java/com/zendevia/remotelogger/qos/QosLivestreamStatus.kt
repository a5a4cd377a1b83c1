/*
 * Livestream state in a QoS log, sent lowercased as "active" or "idle".
 */
package com.zendevia.remotelogger.qos

enum class QosLivestreamStatus {
    ACTIVE,
    IDLE,
}
