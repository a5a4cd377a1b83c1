package com.zendevia.useragent

import android.os.Build
import com.zendevia.di.functions.module

const val USER_AGENT_QUALIFIER = "USER_AGENT_QUALIFIER"

/**
 * The user agent string built from the UserAgentConfigProvider of the basic module.
 */
val userAgentServiceModule = module {
    singleProvide<String>(USER_AGENT_QUALIFIER) {
        val config = provide<UserAgentConfigProvider>()
        "${config.productName}/${config.productVersion} (Android ${Build.VERSION.RELEASE})"
    }
}
