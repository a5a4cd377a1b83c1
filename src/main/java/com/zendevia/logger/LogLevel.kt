/*
 * Severity of a log entry, declared from VERBOSE up to ERROR.
 */
package com.zendevia.logger

enum class LogLevel {
    VERBOSE,
    DEBUG,
    INFO,
    WARNING,
    ERROR,
}
