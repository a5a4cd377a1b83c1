/*
 * Builds a QosReporter by creating a new QosLogBuffer and a RemoteLogContext from the
 * authentication, identity, environment, product, session and time inputs, then handing both, with
 * the pixel base URL, authenticator and HTTP client, to QosReporterImpl. Each call constructs its
 * own buffer and context, so reporters built by separate calls share neither.
 */
package com.zendevia.remotelogger

import com.zendevia.authentication.Authenticator
import com.zendevia.common.productinfo.ProductInfoProvider
import com.zendevia.network.http.HttpClient
import com.zendevia.remotelogger.internal.RemoteLogContext
import com.zendevia.remotelogger.internal.qos.QosReporterImpl
import com.zendevia.remotelogger.internal.qos.log.QosLogBuffer
import com.zendevia.remotelogger.qos.QosReporter
import com.zendevia.sessionmanager.SessionManager
import com.zendevia.utility.EnvironmentInfoProvider
import com.zendevia.utility.TimeHelper

internal object QosReporterFactory {
    fun create(
        pixelBaseUrl: String,
        authenticator: Authenticator,
        httpClient: HttpClient,
        clientId: String,
        deviceId: String,
        environmentInfoProvider: EnvironmentInfoProvider,
        productInfoProvider: ProductInfoProvider,
        sessionManager: SessionManager,
        timeHelper: TimeHelper
    ): QosReporter {

        val qosLogBuffer = QosLogBuffer()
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

        // The authenticator goes both into the context and directly to the reporter.
        return QosReporterImpl(
            remoteLogContextHolder,
            pixelBaseUrl,
            authenticator,
            httpClient,
            qosLogBuffer
        )
    }
}
