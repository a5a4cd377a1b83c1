package com.zendevia.player.pager.livestreamplayer.internal.trailer.widget.countdown

import com.zendevia.di.android.viewModel
import com.zendevia.di.functions.scope
import com.zendevia.di.scope.DiScope

/**
 * The scope of a count down view; the view passes the start time (milliseconds) it counts down
 * to as the only parameter.
 */
internal fun getCountDownFeatureScope(): DiScope = scope {
    viewModel { params -> CountDownViewModel(params.get<Long>(), provide(), provide()) }
}
