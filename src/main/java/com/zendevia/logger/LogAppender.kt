package com.zendevia.logger

/**
 * Receives every log call made through Logger.
 */
interface LogAppender {
    fun append(logTarget: LogTarget, logLevel: LogLevel, tag: String, message: String, error: Throwable?)
}
