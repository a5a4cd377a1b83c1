/*
 * Signals when scrolling nears the end of a list laid out by a LinearLayoutManager, grids
 * included; lists under any other layout manager are ignored.
 */
package com.zendevia.videofeed.internal.common

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Calls onEndReached when a scroll brings the last items of the list into view.
 */
internal class FeedScrollListener(private val onEndReached: () -> Unit) : RecyclerView.OnScrollListener() {

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return
        if (dx == 0 && dy == 0) return
        // With 10 items the call fires whenever position 8 or later is visible, on every scroll
        // event there.
        if (layoutManager.findLastVisibleItemPosition() >= layoutManager.itemCount - VISIBLE_THRESHOLD) {
            onEndReached()
        }
    }

    private companion object {
        const val VISIBLE_THRESHOLD = 2
    }
}
