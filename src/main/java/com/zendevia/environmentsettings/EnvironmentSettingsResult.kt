/*
 * Wraps an EnvironmentConfig in one of three variants: Remote, Local or Default.
 */
package com.zendevia.environmentsettings

/**
 * Being sealed, a when over it must cover all three variants, and each variant exposes the same
 * environmentConfig property.
 */
sealed interface EnvironmentSettingsResult {
    val environmentConfig: EnvironmentConfig

    class Remote(
        override val environmentConfig: EnvironmentConfig,
    ) : EnvironmentSettingsResult

    class Local(
        override val environmentConfig: EnvironmentConfig,
    ) : EnvironmentSettingsResult

    class Default(
        override val environmentConfig: EnvironmentConfig,
    ) : EnvironmentSettingsResult
}
