package com.zendevia.player.pager.optionmenu

import com.zendevia.di.android.viewModel
import com.zendevia.di.functions.scope
import com.zendevia.di.scope.DiScope
import com.zendevia.player.pager.optionmenu.internal.OptionMenuSheetViewModel
import com.zendevia.viewoptions.PlayerOption
import com.zendevia.viewoptions.ViewOptions

/**
 * A new scope for each "more" sheet, under the player's scope: its view model gets the feed element
 * and the brand url as parameters and the rest from the player's scope and view options.
 */
internal val shareDialogFragmentScope: DiScope
    get() = scope {
        viewModel { params ->
            val playerOption = provide<ViewOptions>().playerOption
            OptionMenuSheetViewModel(
                params.get(),
                playerOption.showFireworkLogo ?: PlayerOption.DEFAULT_SHOW_FIREWORK_LOGO,
                playerOption.showShareButton ?: PlayerOption.DEFAULT_SHOW_SHARE_BUTTON,
                true,
                provide(),
                params.get<String>(),
                provide(), provide(), provide(), provide(),
            )
        }
    }
