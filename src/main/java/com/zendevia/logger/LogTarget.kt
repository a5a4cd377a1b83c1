package com.zendevia.logger

/**
 * Where a log entry is meant to go: INTERNAL stays in the device log, EXTERNAL also reaches the
 * host app's appender, REMOTE is also sent to the log server.
 */
enum class LogTarget {
    INTERNAL,
    EXTERNAL,
    REMOTE,
}
