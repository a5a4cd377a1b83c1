/*
 * A LogAppender that ignores entries not aimed at REMOTE. It turns the rest into JSON and passes
 * them to a RemoteSender, which posts them in batches.
 */
package com.zendevia.remotelogger.internal

import com.zendevia.authentication.Authenticator
import com.zendevia.logger.LogAppender
import com.zendevia.logger.LogLevel
import com.zendevia.logger.LogTarget
import com.zendevia.network.http.HttpClient
import com.zendevia.remotelogger.internal.log.LogBuffer

/**
 * Sends the log entries meant for the server (target REMOTE) to the events server.
 */
internal class RemoteLoggerImpl(
    private val context: RemoteLogContext,
    pixelBaseUrl: String,
    authenticator: Authenticator,
    httpClient: HttpClient,
    logBuffer: LogBuffer,
) : LogAppender {
    /**
     * Trailing slashes are stripped, so a base of "a/" or "a" both give "a/logs" rather than
     * "a//logs".
     */
    private val sender = RemoteSender(pixelBaseUrl.trimEnd('/') + "/logs", authenticator, httpClient, logBuffer)

    override fun append(logTarget: LogTarget, logLevel: LogLevel, tag: String, message: String, error: Throwable?) {
        // Every other target returns here, before any JSON is built.
        if (logTarget != LogTarget.REMOTE) return
        // The level is sent lowercased, so ERROR becomes "error". With a null error, org.json's
        // put removes the key, so the entry has no error field at all.
        sender.send(
            context.toJson()
                .put("level", logLevel.name.lowercase())
                .put("tag", tag)
                .put("message", message)
                .put("error", error?.toString()),
        )
    }
}
