package com.zendevia.player.common.pip

import com.zendevia.di.functions.module
import com.zendevia.di.module.DiModule
import com.zendevia.player.common.internal.pip.PipController
import com.zendevia.player.common.internal.pip.PipHelper

/**
 * One picture-in-picture helper for the whole SDK, seen as controller, commander and observable.
 */
val pipFeatureModule: DiModule = module {
    singleProvide<PipHelper> { PipHelper(provide()) }
    singleProvide<PipController> { provide<PipHelper>() }
    singleProvide<PipCommander> { provide<PipHelper>() }
    singleProvide<PipObservable> { provide<PipHelper>() }
}
