package com.zendevia.common.productinfo

import com.zendevia.imageloading.firework.ImageLoaderModuleDefinition
import com.zendevia.common.BuildConfig
import com.zendevia.di.functions.module

val commonServiceModule = module {
    singleProvide<ProductInfoProvider> {
        object : ProductInfoProvider {
            override val productName: String = "video-sdk-android"
            override val productVersion: String = BuildConfig.FIREWORK_SDK_VERSION
        }
    }
    // the SDK's image loader (the host's one when it gives one)
    ImageLoaderModuleDefinition(this)
}
