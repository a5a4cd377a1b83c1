/*
 * Registers one HostAppAnalyticsReporter, built on the FwBus the container provides.
 */
package com.zendevia.analyticsevents

import com.zendevia.di.functions.module

val hostAppAnalyticsServiceModule = module {
    singleProvide { HostAppAnalyticsReporter(provide()) }
}
