/*
 * Binds the call-to-action button's two colours as singles and builds the button's per-page scope.
 * The view model and the animation manager read the same two colour entries, so both use the same
 * start and highlight values. The delays and the mode fall back to defaults when the view options
 * leave them null.
 */
package com.zendevia.cta

import android.content.Context
import androidx.core.content.ContextCompat
import com.zendevia.common.cta.CtaDelay
import com.zendevia.cta.internal.CtaAnimationManager
import com.zendevia.cta.internal.CtaViewModel
import com.zendevia.di.android.viewModel
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.functions.module
import com.zendevia.di.functions.scope
import com.zendevia.di.module.DiModule
import com.zendevia.di.scope.DiScope
import com.zendevia.viewoptions.CtaOption
import com.zendevia.viewoptions.PlayerOption
import com.zendevia.viewoptions.ViewOptions

/**
 * The two colours share the Int type, so only these qualifiers keep them apart.
 */
private const val CTA_START_COLOR_QUALIFIER = "CTA_START_COLOR_QUALIFIER"
private const val CTA_HIGHLIGHT_COLOR_QUALIFIER = "CTA_HIGHLIGHT_COLOR_QUALIFIER"

/**
 * The colours of the call-to-action button: its background before and after the highlight.
 */
val ctaFeatureModule: DiModule = module {
    // Resolved from the context resources the first time it is asked for.
    singleProvide<Int>(CTA_START_COLOR_QUALIFIER) {
        ContextCompat.getColor(provide<Context>(), com.zendevia.uikit.R.color.fw__gnt_black_50)
    }
    singleProvide<Int>(CTA_HIGHLIGHT_COLOR_QUALIFIER) { ContextCompat.getColor(provide<Context>(), R.color.fw_cta__highlight) }
}

/**
 * The scope of a call-to-action button, under its page's scope: delays and mode from the player's
 * view options; without a delay the button shows and highlights at once.
 */
internal fun getCtaFeatureScope(): DiScope = scope {
    viewModel {
        // canOpenUrl queries the scope with an empty parameter holder. When that lookup gives
        // null, it falls back to the player option's default.
        CtaViewModel(
            feedRepository = provide(),
            tracker = provide(),
            analyticsReporter = provide(),
            feedInfo = provide(),
            embedInstanceId = provide("embedInstanceId"),
            canOpenUrl = provideFromScope(createKey("SDK_HANDLE_CTA_BUTTON_CLICK_QUALIFIER", Boolean::class.java), ParametersHolder())
                ?: PlayerOption.DEFAULT_SDK_HANDLE_CTA_BUTTON_CLICK,
            startColor = provide(CTA_START_COLOR_QUALIFIER),
            highlightColor = provide(CTA_HIGHLIGHT_COLOR_QUALIFIER),
        )
    }
    factoryProvide<CtaAnimationManager> {
        val ctaOption = provide<ViewOptions>().ctaOption
        // A zero delay in the default unit, used for whichever of the two delays the options leave
        // unset.
        val noDelay = CtaDelay(0.0, CtaOption.DEFAULT_CTA_DELAY_UNIT_TYPE)
        CtaAnimationManager(
            ctaDelay = ctaOption.ctaDelay ?: noDelay,
            ctaHighlightDelay = ctaOption.ctaHighlightDelay ?: noDelay,
            startColor = provide(CTA_START_COLOR_QUALIFIER),
            highlightColor = provide(CTA_HIGHLIGHT_COLOR_QUALIFIER),
        )
    }
    // Read again from the view options on each request; a null mode becomes DEFAULT_CTA_MODE.
    factoryProvide<CtaOption.CtaMode> { provide<ViewOptions>().ctaOption.ctaMode ?: CtaOption.DEFAULT_CTA_MODE }
}
