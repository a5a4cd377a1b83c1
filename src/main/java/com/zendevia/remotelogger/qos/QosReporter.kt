/*
 * Single entry point for QoS logs; QosReporterImpl queues each one for background sending.
 */
package com.zendevia.remotelogger.qos

interface QosReporter {
    fun report(qosLog: QosLog)
}
