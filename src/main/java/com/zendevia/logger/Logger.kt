package com.zendevia.logger

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Hands each log call to the registered appenders, in the order they were registered.
 */
object Logger {
    private val appenders = CopyOnWriteArrayList<LogAppender>()

    fun registerAppender(appender: LogAppender) {
        appenders.add(appender)
    }

    fun log(logTarget: LogTarget, logLevel: LogLevel, tag: String, message: String, error: Throwable? = null) {
        appenders.forEach { it.append(logTarget, logLevel, tag, message, error) }
    }
}
