/*
 * Gives a feature logger five level methods, each forwarding to Logger.log with the implementer's
 * tag.
 */
package com.zendevia.logger

/**
 * A logger of one feature: each call goes to Logger under this writer's tag.
 */
interface DefaultLogWriter {
    /**
     * Set once by the implementer; every message it logs carries this tag.
     */
    val tag: String

    /**
     * Every level defaults to LogTarget.INTERNAL. Only w and e take a Throwable, which reaches
     * Logger as the error.
     */
    fun v(message: String, logTarget: LogTarget = LogTarget.INTERNAL) =
        Logger.log(logTarget, LogLevel.VERBOSE, tag, message)

    fun d(message: String, logTarget: LogTarget = LogTarget.INTERNAL) =
        Logger.log(logTarget, LogLevel.DEBUG, tag, message)

    fun i(message: String, logTarget: LogTarget = LogTarget.INTERNAL) =
        Logger.log(logTarget, LogLevel.INFO, tag, message)

    fun w(message: String, logTarget: LogTarget = LogTarget.INTERNAL, cause: Throwable? = null) =
        Logger.log(logTarget, LogLevel.WARNING, tag, message, cause)

    fun e(message: String, logTarget: LogTarget = LogTarget.INTERNAL, throwable: Throwable? = null) =
        Logger.log(logTarget, LogLevel.ERROR, tag, message, throwable)
}
