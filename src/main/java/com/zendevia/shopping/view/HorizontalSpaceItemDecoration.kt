/*
 * Adds a fixed left gap before every RecyclerView item except the first, so spacing appears only
 * between neighbours.
 */
package com.zendevia.shopping.view

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

internal class HorizontalSpaceItemDecoration(
    private val spaceBetweenItemsPx: Int,
) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State,
    ) {
        // During removal animations getChildAdapterPosition can return NO_POSITION (-1), which is
        // not 0, so such items still get the gap.
        if (parent.getChildAdapterPosition(view) != 0) {
            outRect.left = spaceBetweenItemsPx
        }
    }
}
