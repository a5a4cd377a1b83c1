package com.zendevia.player.pager.livestreamplayer.internal.widget.viewercount

import com.zendevia.di.android.viewModel
import com.zendevia.di.functions.scope
import com.zendevia.di.scope.DiScope
import com.zendevia.player.pager.livestreamplayer.internal.widget.viewercount.presentation.ViewerCountViewModel

/**
 * The scope of a viewer count view; its page's scope gives the viewer counts (ViewerCountRepository).
 */
internal fun getViewerCountFeatureScope(): DiScope = scope {
    viewModel { ViewerCountViewModel(provide(), provide()) }
}
