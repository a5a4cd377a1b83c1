package com.zendevia.utility

/**
 * Facts about the device and the host app that are sent with logs and events.
 */
interface EnvironmentInfoProvider {
    val appPackageName: String

    val appVersion: String

    val osVersion: String

    val deviceModel: String

    val locale: String
}
