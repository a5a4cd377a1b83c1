/*
 * Severity of a QoS log, which QosReporterImpl sends as its lowercased name.
 */
package com.zendevia.remotelogger

enum class Severity {
    INFO,
    ERROR,
    CRITICAL,
}
