package com.zendevia.ads.player

import com.zendevia.ads.player.fwai.internal.FwaiViewModel
import com.zendevia.ads.player.ima.internal.ImaAdsViewModel
import com.zendevia.ads.player.internal.log.AdsPlayerLogger
import com.zendevia.di.android.viewModel
import com.zendevia.di.functions.scope
import com.zendevia.di.scope.DiScope
import com.zendevia.player.common.playerPageBindings
import com.zendevia.player.common.videoPageModule

/**
 * The scope of the page of an ad played before a video, with the widgets of a video page; its
 * view model gets the ad as a parameter.
 */
internal fun imaAdsPlayerFeatureScope(videoId: String): DiScope = scope(videoPageModule(videoId)).apply {
    module {
        singleProvide<AdsPlayerLogger> { AdsPlayerLogger() }
        viewModel { ImaAdsViewModel(it.get(), provide(), provide(), provide()) }
    }
}

/**
 * The scope of the page of an ad between videos; its view model gets the ad as a parameter.
 */
internal fun getFwaiAdsPlayerFeatureScope(): DiScope = scope {
    playerPageBindings()
    singleProvide<AdsPlayerLogger> { AdsPlayerLogger() }
    viewModel { FwaiViewModel(it.get(), provide(), provide(), provide()) }
}
