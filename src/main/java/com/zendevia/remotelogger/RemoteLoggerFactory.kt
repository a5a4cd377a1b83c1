/*
 * Builds the remote LogAppender from a new LogBuffer and a RemoteLogContext made from the
 * identity, environment, product, session and time inputs, passed with the pixel base URL,
 * authenticator and HTTP client to RemoteLoggerImpl. It takes the same inputs as
 * QosReporterFactory.create but uses LogBuffer in place of QosLogBuffer, and each call constructs
 * its own buffer and context.
 */
package com.zendevia.remotelogger

import com.zendevia.authentication.Authenticator
import com.zendevia.common.productinfo.ProductInfoProvider
import com.zendevia.logger.LogAppender
import com.zendevia.network.http.HttpClient
import com.zendevia.remotelogger.internal.RemoteLogContext
import com.zendevia.remotelogger.internal.RemoteLoggerImpl
import com.zendevia.remotelogger.internal.log.LogBuffer
import com.zendevia.sessionmanager.SessionManager
import com.zendevia.utility.EnvironmentInfoProvider
import com.zendevia.utility.TimeHelper

internal object RemoteLoggerFactory {
    fun createRemoteLogAppender(
        pixelBaseUrl: String,
        authenticator: Authenticator,
        httpClient: HttpClient,
        clientId: String,
        deviceId: String,
        environmentInfoProvider: EnvironmentInfoProvider,
        productInfoProvider: ProductInfoProvider,
        sessionManager: SessionManager,
        timeHelper: TimeHelper
    ): LogAppender {

        val logBuffer = LogBuffer()
        val remoteLogContextHolder =
            RemoteLogContext(
                authenticator,
                clientId,
                deviceId,
                environmentInfoProvider,
                productInfoProvider,
                sessionManager,
                timeHelper
            )

        // Returned as a LogAppender, so callers reach the logger only through that interface's
        // members.
        return RemoteLoggerImpl(
            remoteLogContextHolder,
            pixelBaseUrl,
            authenticator,
            httpClient,
            logBuffer
        )
    }
}
