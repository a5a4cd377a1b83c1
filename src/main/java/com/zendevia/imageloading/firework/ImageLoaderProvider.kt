/*
 * Resolves an ImageLoader by taking a host-app loader from the global scope when one is
 * registered, otherwise building one with FireworkImageLoaderFactory from a Context found through
 * the module.
 */
package com.zendevia.imageloading.firework

import android.content.Context
import com.zendevia.di.GlobalDiScope
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.module.DiModule
import com.zendevia.imageloading.ImageLoader

internal class ImageLoaderProvider(
    private val module: DiModule
) : (ParametersHolder) -> ImageLoader {
    // Prefers an image loader supplied by the host app, otherwise builds the default one.
    override fun invoke(parameters: ParametersHolder): ImageLoader =
        GlobalDiScope.provideOrNull(
            createKey("HOST_APP_IMAGE_LOADER_QUALIFIER", ImageLoader::class.java),
            ParametersHolder()
        ) ?: FireworkImageLoaderFactory.createInstance(
            module.provideFromScope(
                createKey("", Context::class.java),
                ParametersHolder()
            ) ?: error("No value found for type ${Context::class.java}")
        )
}
