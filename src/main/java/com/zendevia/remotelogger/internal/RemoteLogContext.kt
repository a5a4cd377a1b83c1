/*
 * Builds the common header that RemoteLoggerImpl and QosReporterImpl extend with their own keys
 * before queuing an entry. Each header is built from scratch, so session id and timestamp are the
 * values current when the entry is made. The authenticator is exposed as a property, but toJson
 * does not read it.
 */
package com.zendevia.remotelogger.internal

import com.zendevia.authentication.Authenticator
import com.zendevia.common.productinfo.ProductInfoProvider
import com.zendevia.sessionmanager.SessionManager
import com.zendevia.utility.EnvironmentInfoProvider
import com.zendevia.utility.TimeHelper
import org.json.JSONObject

/**
 * What every remote log entry carries besides its own content: who sends it, from which device,
 * app and session, and when.
 */
internal class RemoteLogContext(
    val authenticator: Authenticator,
    private val clientId: String,
    private val deviceId: String,
    private val environmentInfoProvider: EnvironmentInfoProvider,
    private val productInfoProvider: ProductInfoProvider,
    private val sessionManager: SessionManager,
    private val timeHelper: TimeHelper,
) {
    /**
     * Each call returns a new JSONObject, so callers can add keys without affecting other entries.
     * Every provider is queried again on each call.
     */
    fun toJson(): JSONObject = JSONObject()
        .put("client_id", clientId)
        .put("device_id", deviceId)
        .put("session_id", sessionManager.session)
        .put("app_package", environmentInfoProvider.appPackageName)
        .put("app_version", environmentInfoProvider.appVersion)
        .put("os_version", environmentInfoProvider.osVersion)
        .put("device_model", environmentInfoProvider.deviceModel)
        .put("locale", environmentInfoProvider.locale)
        .put("product", productInfoProvider.productName)
        .put("product_version", productInfoProvider.productVersion)
        .put("timestamp", timeHelper.currentTime())
}
