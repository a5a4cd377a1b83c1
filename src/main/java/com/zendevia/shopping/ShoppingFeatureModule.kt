package com.zendevia.shopping

import com.zendevia.datatracking.FeedResourceInfoProvider
import com.zendevia.di.android.viewModel
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.functions.module
import com.zendevia.di.module.DiModule
import com.zendevia.shopping.internal.ShoppingComponent
import com.zendevia.shopping.internal.bottomsheet.ShoppingBottomSheetViewModel
import com.zendevia.shopping.internal.shared.SharedViewModel

/**
 * The SDK's [Shopping], one for the whole SDK: what the host app sets there reaches every
 * shopping view.
 */
val shoppingFeatureModule: DiModule = module {
    singleProvide<ShoppingComponent> { ShoppingComponent(provide()) }
    singleProvide<Shopping> { provide<ShoppingComponent>() }
}

/**
 * The shopping state of one player page, shared by its product cards, sheet and sheet pages.
 */
internal fun DiModule.shoppingPageBindings() {
    singleProvide<SharedViewModel> {
        SharedViewModel(
            provide(),
            provideFromScope(createKey("", FeedResourceInfoProvider::class.java), ParametersHolder())
                ?: FeedResourceInfoProvider(null)
        )
    }
    viewModel { ShoppingBottomSheetViewModel(provide(), provide()) }
}
