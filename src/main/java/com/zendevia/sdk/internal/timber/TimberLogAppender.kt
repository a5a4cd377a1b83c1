/*
 * Maps each LogLevel to an android.util.Log priority and prints the message whatever its target.
 * When an error is present, its stack trace is appended.
 */
package com.zendevia.sdk.internal.timber

import android.util.Log
import com.zendevia.logger.LogAppender
import com.zendevia.logger.LogLevel
import com.zendevia.logger.LogTarget

/**
 * Writes every entry to the device log.
 */
internal class TimberLogAppender : LogAppender {
    override fun append(logTarget: LogTarget, logLevel: LogLevel, tag: String, message: String, error: Throwable?) {
        // A when used as a value must be exhaustive, so a new LogLevel will not compile until it
        // is mapped here.
        val priority = when (logLevel) {
            LogLevel.VERBOSE -> Log.VERBOSE
            LogLevel.DEBUG -> Log.DEBUG
            LogLevel.INFO -> Log.INFO
            LogLevel.WARNING -> Log.WARN
            LogLevel.ERROR -> Log.ERROR
        }
        // Both tags are joined, so tag "Sdk" prints under "VideoSdk:Sdk".
        Log.println(priority, "$TAG:$tag", if (error == null) message else message + "\n" + Log.getStackTraceString(error))
    }

    private companion object {
        const val TAG = "VideoSdk"
    }
}
