package com.zendevia.player.pager.livestreamplayer.internal.trailer

import com.zendevia.di.android.viewModel
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.functions.scope
import com.zendevia.di.scope.DiScope
import com.zendevia.player.pager.livestreamplayer.internal.livestreamPageBindings

/**
 * The scope of a trailer page (a livestream that has not started): the trailer video's controls
 * and the count down, shown in a story block when the host asks for it
 * ("SHOW_LIVESTREAM_COUNT_DOWN_QUALIFIER" in a scope above, unset counts as off).
 */
internal fun livestreamTrailerScope(livestreamId: String): DiScope = scope {
    livestreamPageBindings(livestreamId)
    viewModel {
        TrailerViewModel(
            livestreamId = livestreamId,
            storyBlockCompactStateProvider = provide(),
            storyBlockObservable = provide(),
            showLivestreamCountDown = provideFromScope(
                createKey("SHOW_LIVESTREAM_COUNT_DOWN_QUALIFIER", Boolean::class.java),
                ParametersHolder()
            ),
            timeHelper = provide(),
            feedElementRepository = provide(),
        )
    }
}
