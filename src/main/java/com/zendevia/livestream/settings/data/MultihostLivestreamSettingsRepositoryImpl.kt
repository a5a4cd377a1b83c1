/*
 * Builds multi-host livestream settings from the multi-stream config in the environment settings.
 */
package com.zendevia.livestream.settings.data

import com.zendevia.environmentsettings.EnvironmentSettingsRepository
import com.zendevia.livestream.MultihostLivestreamLayout
import com.zendevia.livestream.MultihostLivestreamSettings
import com.zendevia.livestream.settings.domain.MultihostLivestreamSettingsRepository

/**
 * Multi-host settings taken from the SDK's environment settings.
 */
internal class MultihostLivestreamSettingsRepositoryImpl(
    private val environmentSettingsRepository: EnvironmentSettingsRepository
) : MultihostLivestreamSettingsRepository {

    /**
     * Each call fetches the environment settings through the repository. The app id is copied and
     * the map keys are kept. Each layout entry becomes a MultihostLivestreamLayout of height,
     * width, xAxis and yAxis, in that order.
     */
    override suspend fun fetch(): MultihostLivestreamSettings {
        val config = environmentSettingsRepository.fetch().environmentConfig.multiStreamConfig
        return MultihostLivestreamSettings(
            appId = config.appId,
            layouts = config.layouts.mapValues { (_, layouts) ->
                layouts.map { MultihostLivestreamLayout(it.height, it.width, it.xAxis, it.yAxis) }
            }
        )
    }
}
