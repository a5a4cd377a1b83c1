package com.zendevia.player.pager.videoplayer

import com.zendevia.di.android.viewModel
import com.zendevia.di.functions.scope
import com.zendevia.di.scope.DiScope
import com.zendevia.player.common.videoPageModule
import com.zendevia.player.pager.videoplayer.internal.VideoPlayerViewModel

/**
 * The scope of a video's page in the pager: the widgets of a video page, and its view model, which
 * gets the video as a parameter.
 */
internal fun videoPlayerFeatureScope(videoId: String): DiScope = scope(videoPageModule(videoId)).apply {
    module {
        viewModel { VideoPlayerViewModel(videoId, provide(), provide(), provide(), provide()) }
    }
}
