/*
 * Gives each seek bar view its own scope with a view model.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.seekbar

import com.zendevia.di.android.viewModel
import com.zendevia.di.functions.scope
import com.zendevia.di.scope.DiScope
import com.zendevia.player.pager.livestreamplayer.internal.widget.seekbar.presentation.SeekBarViewModel

/**
 * The scope of a replay's seek bar.
 */
internal fun getSeekBarFeatureScope(): DiScope = scope {
    // Built with no constructor arguments, so it takes nothing from its page's scope when created.
    viewModel { SeekBarViewModel() }
}
