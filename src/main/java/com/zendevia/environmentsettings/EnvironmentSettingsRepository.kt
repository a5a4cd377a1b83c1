package com.zendevia.environmentsettings

/**
 * A suspending fetch of the environment settings.
 */
interface EnvironmentSettingsRepository {
    suspend fun fetch(): EnvironmentSettingsResult
}
