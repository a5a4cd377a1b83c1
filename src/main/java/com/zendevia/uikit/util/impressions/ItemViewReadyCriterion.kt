package com.zendevia.uikit.util.impressions

import android.view.View

/**
 * Whether an item view of a list is ready to count as seen (its picture loaded, say).
 */
fun interface ItemViewReadyCriterion {
    fun isItemViewReady(itemView: View): Boolean
}
