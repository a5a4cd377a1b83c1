package com.zendevia.livestream.settings.domain

import com.zendevia.livestream.MultihostLivestreamSettings

/**
 * The settings of multi-host livestreams (the app id and the layouts per number of hosts).
 */
interface MultihostLivestreamSettingsRepository {
    suspend fun fetch(): MultihostLivestreamSettings
}
