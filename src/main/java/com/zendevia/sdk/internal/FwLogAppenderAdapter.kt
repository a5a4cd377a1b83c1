package com.zendevia.sdk.internal

import com.zendevia.logger.LogAppender
import com.zendevia.logger.LogLevel
import com.zendevia.logger.LogTarget
import com.zendevia.sdk.FwLogAppender

/**
 * Hands the host app's appender the entries whose target is EXTERNAL.
 */
internal class FwLogAppenderAdapter(private val appender: FwLogAppender) : LogAppender {
    override fun append(logTarget: LogTarget, logLevel: LogLevel, tag: String, message: String, error: Throwable?) {
        if (logTarget == LogTarget.EXTERNAL) appender.log(logLevel, tag, message, error)
    }
}
