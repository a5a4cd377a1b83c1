/*
 * Registers the module's ImageLoader binding, whose instances come from ImageLoaderProvider.
 */
package com.zendevia.imageloading.firework

import com.zendevia.di.module.DiModule
import com.zendevia.imageloading.ImageLoader

internal object ImageLoaderModuleDefinition : (DiModule) -> Unit {

    override fun invoke(module: DiModule) {
        // Passes this module into the provider, which later resolves Context through it.
        module.singleProvide(
            ImageLoader::class.java,
            "",
            ImageLoaderProvider(module)
        )
    }
}
