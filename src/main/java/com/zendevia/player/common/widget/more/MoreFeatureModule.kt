package com.zendevia.player.common.widget.more

import com.zendevia.di.android.viewModel
import com.zendevia.di.functions.module
import com.zendevia.di.functions.scope
import com.zendevia.di.module.DiModule
import com.zendevia.di.scope.DiScope
import com.zendevia.viewoptions.LogoConfig
import com.zendevia.viewoptions.PlayerOption
import com.zendevia.viewoptions.ViewOptions

/**
 * Whether the more-options sheet is shown, for every player page to know.
 */
val moreFeatureModule: DiModule = module {
    singleProvide<MoreOptionsViewHelper> { MoreOptionsViewHelper() }
}

/**
 * The more button's scope: its icon, and whether the channel logo shows in its place, from the
 * player's view options.
 */
internal fun getMoreViewScope(): DiScope = scope {
    viewModel { MoreViewViewModel(provide<ViewOptions>().playerOption.playerUiOption.videoDetailsOption.buttonIcon) }
    factoryProvide<LogoConfig> { provide<ViewOptions>().playerOption.logoConfig ?: PlayerOption.DEFAULT_LOGO_CONFIG }
}
