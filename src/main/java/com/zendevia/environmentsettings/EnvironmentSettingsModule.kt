/*
 * Binds the settings repository as a singleton whose HTTP client, storage and JSON helper come
 * from the scope.
 */
package com.zendevia.environmentsettings

import com.zendevia.di.functions.module
import com.zendevia.environmentsettings.internal.DefaultEnvironmentSettingsRepository

val environmentSettingsModule = module {
    singleProvide<EnvironmentSettingsRepository> { DefaultEnvironmentSettingsRepository(provide(), provide(), provide()) }
}
