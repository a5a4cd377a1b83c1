package com.zendevia.player.common.widget.close

import com.zendevia.common.widget.WidgetImage
import com.zendevia.di.android.viewModel
import com.zendevia.di.functions.scope
import com.zendevia.di.scope.DiScope
import com.zendevia.player.common.internal.log.PlayerLogger
import com.zendevia.uikit.R
import com.zendevia.viewoptions.ViewOptions

/**
 * The scope of a close button: its icon from the player's view options (the SDK's close icon
 * otherwise) and the picture-in-picture and story block state of its page.
 */
internal fun getCloseFeatureScope(): DiScope = scope {
    viewModel {
        CloseViewModel(
            storyBlockObservable = provide(),
            pipObservable = provide(),
            storyBlockCompactStateProvider = provide(),
            pipCommander = provide(),
            logger = PlayerLogger("Close"),
            errorReporter = provide(),
            image = provide<ViewOptions>().playerOption.playerUiOption.closeButtonOption.icon
                ?: WidgetImage(R.drawable.fw__ic_close)
        )
    }
}
