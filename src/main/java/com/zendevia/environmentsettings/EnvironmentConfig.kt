/*
 * Pairs multi-stream settings with commerce tracking settings in one value.
 */
package com.zendevia.environmentsettings

data class EnvironmentConfig(
    val multiStreamConfig: MultiStreamConfig,
    val commerceTrackingConfig: CommerceTrackingConfig,
)
