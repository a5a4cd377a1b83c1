package com.zendevia.sdk.internal

import com.zendevia.di.functions.module
import com.zendevia.di.module.DiModule
import com.zendevia.sdk.internal.log.SdkLogger
import com.zendevia.viewoptions.ViewOptions

/**
 * The scope of a player opened by FireworkSdk.startPlayer: its view options and embed instance;
 * the player screen's own scope is built from them.
 */
@Suppress("FunctionName")
internal fun PlayerScopeModule(viewOptions: ViewOptions, embedInstanceId: String): DiModule = module {
    singleProvide { viewOptions }
    singleProvide<String>("embedInstanceId") { embedInstanceId }
    singleProvide { SdkLogger() }
}
