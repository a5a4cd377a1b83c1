package com.zendevia.analyticsevents

/**
 * An event the SDK reports to the host app through FireworkSdk.getAnalytics().
 */
interface AnalyticsEvent
