package com.zendevia.sdk

import com.zendevia.logger.LogLevel

/**
 * A host app's receiver of the SDK's log entries meant for it (set with
 * FireworkSdkConfig.Builder.logAppender).
 */
fun interface FwLogAppender {
    fun log(logLevel: LogLevel, tag: String, message: String, error: Throwable?)
}
