package com.zendevia.uikit.util.impressions

import com.zendevia.di.functions.module
import com.zendevia.di.module.DiModule

private const val IMPRESSION_VISIBILITY_PERCENTAGE_QUALIFIER = "IMPRESSION_VISIBILITY_PERCENTAGE_THRESHOLD_QUALIFIER"
private const val IMPRESSION_DURATION_MILLIS_QUALIFIER = "IMPRESSION_DURATION_MILLIS_QUALIFIER"

/**
 * Impression trackers for a view or the items of a list, built for each request from the
 * visibility percentage and duration given as parameters.
 */
val impressionsModule: DiModule = module {
    factoryProvide<ViewImpressionsTracker> { params ->
        ViewImpressionsTracker(
            params.get(IMPRESSION_VISIBILITY_PERCENTAGE_QUALIFIER),
            params.get(IMPRESSION_DURATION_MILLIS_QUALIFIER),
            ImpressionTimer()
        )
    }
    factoryProvide<RecyclerViewItemsImpressionsTracker> { params ->
        RecyclerViewItemsImpressionsTracker(
            params.get(IMPRESSION_VISIBILITY_PERCENTAGE_QUALIFIER),
            params.get(IMPRESSION_DURATION_MILLIS_QUALIFIER),
            ImpressionTimer()
        )
    }
}
