package com.zendevia.livestream

import com.zendevia.di.functions.module
import com.zendevia.di.module.DiModule
import com.zendevia.livestream.settings.data.MultihostLivestreamSettingsRepositoryImpl
import com.zendevia.livestream.settings.domain.MultihostLivestreamSettingsRepository
import com.zendevia.livestream.settings.domain.usecase.LoadMultihostLivestreamSettingsUseCase

/**
 * The livestream player factory, which picks the host app's single-host or multi-host player for
 * a livestream, and the multi-host settings it needs.
 */
val livestreamServiceModule: DiModule = module {
    singleProvide<MultihostLivestreamSettingsRepository> { MultihostLivestreamSettingsRepositoryImpl(provide()) }
    singleProvide<LivestreamPlayerFactory> { LivestreamPlayerFactory(LoadMultihostLivestreamSettingsUseCase(provide())) }
}
