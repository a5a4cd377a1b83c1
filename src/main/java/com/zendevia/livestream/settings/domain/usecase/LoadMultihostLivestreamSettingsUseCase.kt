package com.zendevia.livestream.settings.domain.usecase

import com.zendevia.livestream.MultihostLivestreamSettings
import com.zendevia.livestream.settings.domain.MultihostLivestreamSettingsRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Use case to load multihost livestream settings from the repository.
 */
class LoadMultihostLivestreamSettingsUseCase(
    private val multihostLivestreamSettingsRepository: MultihostLivestreamSettingsRepository,
) {
    /**
     * Fetches the multihost livestream settings.
     *
     * @return A [MultihostLivestreamSettings] object containing the loaded settings.
     */
    suspend operator fun invoke(): MultihostLivestreamSettings {
        // The fetch runs on the IO dispatcher, so callers may invoke this from the main thread;
        // the caller's coroutine suspends until the repository returns.
        return withContext(Dispatchers.IO) {
            // Any exception thrown by the repository propagates to the caller unchanged; nothing
            // here catches or retries.
            multihostLivestreamSettingsRepository.fetch()
        }
    }
}
