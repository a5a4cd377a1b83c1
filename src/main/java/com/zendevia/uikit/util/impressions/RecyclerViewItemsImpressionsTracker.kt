/*
 * Reports which adapter positions of a RecyclerView are seen once the list has settled. init
 * registers as scroll listener and schedules a delayed check on the shared ImpressionTimer. Each
 * idle scroll state restarts that delay, and any other state cancels it. When the delay fires,
 * notifyImpressions collects the on-screen positions and passes them to the listener. If any
 * visible item fails a readiness criterion, it reports nothing and retries after another delay;
 * layout managers that are not a LinearLayoutManager or a subclass of it yield no positions.
 */
package com.zendevia.uikit.util.impressions

import android.app.Activity
import android.content.res.Resources
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zendevia.common.getUnwrappedContext

internal class RecyclerViewItemsImpressionsTracker(
    private val impressionVisibilityPercentage: Int,
    private val impressionMillis: Long,
    private val impressionTimer: ImpressionTimer,
) : RecyclerView.OnScrollListener() {
    private var recyclerView: RecyclerView? = null
    private var onImpressionListener: ImpressionsListener? = null
    private val itemReadyCriteria: MutableSet<ItemViewReadyCriterion> = mutableSetOf()
    private var ignoreIfLessThanHalfVisible: Boolean = false
    private var columnCount = 0

    private fun getOrientation(): Int {
        // Falling back to false still gives when a value; it matches neither branch, so a missing
        // recycler or layout manager counts as vertical.
        val layoutManager = recyclerView?.layoutManager ?: false
        return when (layoutManager) {
            is GridLayoutManager -> layoutManager.orientation
            is LinearLayoutManager -> layoutManager.orientation
            else -> {
                RecyclerView.VERTICAL
            }
        }
    }

    /**
     * System resources give the whole display size, not the window's or the RecyclerView's bounds.
     */
    private fun getScreenHeight() = Resources.getSystem().displayMetrics.heightPixels
    private fun getScreenWidth() = Resources.getSystem().displayMetrics.widthPixels

    /**
     * Returns the top of the window's visible frame, or 0 when the recycler's unwrapped context is
     * not an Activity.
     */
    private fun getStatusBarHeight(): Int {
        val viewRect = Rect()
        val window = (recyclerView?.getUnwrappedContext() as? Activity)?.window
        if (window == null) {
            return 0
        }
        window.decorView.getWindowVisibleDisplayFrame(viewRect)
        return viewRect.top
    }

    /**
     * Screen Y of the view's vertical middle, e.g. a view at y=300 with height 400 gives 500.
     */
    private fun halfVisibleHeight(view: View): Int {
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        val y = location[1]
        return y + (view.height / 2)
    }

    /**
     * Positions in the visible range that have no attached view are skipped rather than counted as
     * not ready.
     */
    private fun hasItemsThatAreNotReady(layoutManager: LinearLayoutManager): Boolean {
        (layoutManager.findFirstVisibleItemPosition()..layoutManager.findLastVisibleItemPosition()).forEach { visibleItemPosition ->
            val itemView = layoutManager.findViewByPosition(visibleItemPosition)
            if (itemView != null && itemIsNotReady(itemView)) {
                return true
            }
        }
        return false
    }

    private fun isItemInFirstOrLastRow(
        position: Int,
        firstVisibleItemPos: Int,
        lastVisibleItemPosition: Int,
    ): Boolean {
        // With columnCount 3, first visible 10 and last visible 24, positions 10–12 and 21–24 fall
        // in the edge rows that may be cut off.
        return position < firstVisibleItemPos + columnCount || position >= lastVisibleItemPosition - columnCount
    }

    /**
     * Compares the visible extent along the scroll axis with the configured percentage; with 50
     * and a 200px-tall item in a vertical list, at least 100px must show.
     */
    private fun isVisibleAboveThreshold(view: View): Boolean {
        val percentMultiplier = impressionVisibilityPercentage / 100.0
        val visibleRect = Rect()
        val isPartiallyVisible = view.getGlobalVisibleRect(visibleRect)
        if (!isPartiallyVisible) return false

        return when (getOrientation()) {
            LinearLayoutManager.HORIZONTAL -> {
                visibleRect.width() >= view.width * percentMultiplier
            }
            LinearLayoutManager.VERTICAL -> {
                visibleRect.height() >= view.height * percentMultiplier
            }
            else -> false
        }
    }

    private fun isVisibleOnScreen(view: View?): Boolean {
        if (view == null) {
            return false
        }
        if (!view.isShown) {
            return false
        }

        val actualPosition = Rect()
        if (!view.getGlobalVisibleRect(actualPosition)) {
            return false
        }

        // The band runs from the status bar height down to the display height minus that same
        // height; the item counts if its visible rect overlaps it at all.
        val screen = Rect(0, getStatusBarHeight(), getScreenWidth(), getScreenHeight() - getStatusBarHeight())
        return actualPosition.intersect(screen)
    }

    /**
     * A null view counts as ready, and with no criteria every view is ready.
     */
    private fun itemIsNotReady(item: View?): Boolean {
        if (item == null) {
            return false
        }
        return itemReadyCriteria.any { it.isItemViewReady(item).not() }
    }

    private fun notifyImpressions() {
        // Grid managers pass this cast because GridLayoutManager extends LinearLayoutManager.
        val layoutManager = recyclerView?.layoutManager as? LinearLayoutManager
        if (recyclerView == null || layoutManager == null || recyclerView?.isAttachedToWindow == false) {
            return
        }
        val hasNotReadyItems = hasItemsThatAreNotReady(layoutManager)

        val actualViewedItemsPositions = getViewPortItemsPositions()
        // Partial results are held back while any visible item is not ready; the timer is
        // restarted instead, so the whole check repeats after impressionMillis.
        if (actualViewedItemsPositions.isNotEmpty() && !hasNotReadyItems) {
            onImpressionListener?.onImpressionReceived(actualViewedItemsPositions)
        }
        if (hasNotReadyItems) tryReportImpressionsLater()
    }

    private fun tryReportImpressionsLater() {
        // Uses the single shared timer, so this replaces any pending scheduled or idle-scroll
        // check.
        impressionTimer.startRecord(impressionMillis) {
            notifyImpressions()
        }
    }

    fun cancelImpressionsCheck() {
        impressionTimer.cancelRecord()
    }

    fun destroy() {
        // Detaching first keeps later scroll state changes from restarting the timer after
        // teardown.
        recyclerView?.removeOnScrollListener(this)
        recyclerView = null
        onImpressionListener = null
        impressionTimer.cancelRecord()
    }

    /**
     * A position is kept when it has a view, is below the adapter's item count, is ready and
     * overlaps the screen band. Edge-row positions must also meet the visibility percentage, while
     * inner rows need no percentage check.
     */
    fun getViewPortItemsPositions(): Set<Int> {
        val viewBoundsLayoutManager = recyclerView?.layoutManager as? LinearLayoutManager
        if (viewBoundsLayoutManager == null) return emptySet()

        val firstVisibleItemPosition = viewBoundsLayoutManager.findFirstVisibleItemPosition()
        val lastVisibleItemPosition = viewBoundsLayoutManager.findLastVisibleItemPosition()

        val actualViewedItemsPositions = mutableSetOf<Int>()

        val adapter = recyclerView?.adapter ?: return emptySet()
        (firstVisibleItemPosition..lastVisibleItemPosition).forEach { visibleItemPosition ->
            val itemView = viewBoundsLayoutManager.findViewByPosition(visibleItemPosition)

            if (itemView != null &&
                adapter.itemCount > visibleItemPosition &&
                !itemIsNotReady(itemView) &&
                isVisibleOnScreen(itemView)) {
                val isViewingTheRowWithLessThanHalfHeight = isItemInFirstOrLastRow(
                    visibleItemPosition,
                    firstVisibleItemPosition,
                    lastVisibleItemPosition,
                )
                if (isViewingTheRowWithLessThanHalfHeight.not() || isVisibleAboveThreshold(itemView)) {
                    actualViewedItemsPositions.add(visibleItemPosition)
                }
            }
        }
        return actualViewedItemsPositions
    }

    fun init(
        recyclerView: RecyclerView,
        itemReadyCriteria: List<ItemViewReadyCriterion> = emptyList(),
        // When set, impressions are only checked once the list's vertical middle is on screen
        ignoreIfLessThanHalfVisible: Boolean = false,
        impressionsListener: ImpressionsListener,
    ) {
        recyclerView.addOnScrollListener(this)
        this.recyclerView = recyclerView
        // The grid's span count sets how many positions form the first and last rows. Any other
        // manager counts as one column, and the value is read only here.
        columnCount = when (val layoutManager = recyclerView.layoutManager) {
            is GridLayoutManager -> layoutManager.spanCount
            else -> 1
        }
        // Clearing first means a repeated init replaces the criteria instead of adding to them.
        this.itemReadyCriteria.clear()
        this.itemReadyCriteria.addAll(itemReadyCriteria)
        this.ignoreIfLessThanHalfVisible = ignoreIfLessThanHalfVisible
        this.onImpressionListener = impressionsListener
        scheduleImpressionsCheck()
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        // Idle starts the delay and dragging or settling cancels it, so a list is reported only
        // after staying still for impressionMillis.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            impressionTimer.startRecord(impressionMillis) {
                notifyImpressions()
            }
        } else {
            // Cancelling when user is scrolling
            impressionTimer.cancelRecord()
        }
    }

    fun interface ImpressionsListener {
        fun onImpressionReceived(itemPositions: Set<Int>)
    }

    /**
     * Reschedules itself instead of notifying while the adapter is missing or empty. With
     * ignoreIfLessThanHalfVisible it also waits while the list's middle is below the display
     * height: a list at y=1800 with height 600 has its middle at 2100, which on a 1920px display
     * waits again.
     */
    fun scheduleImpressionsCheck() {
        val recyclerView = recyclerView ?: return

        impressionTimer.startRecord(impressionMillis) {
            val hasContent = recyclerView.adapter?.let { adapter ->
                adapter.itemCount > 0
            } ?: false
            val shouldNotify = when {
                ignoreIfLessThanHalfVisible -> {
                    val height = halfVisibleHeight(recyclerView)
                    (height <= getScreenHeight()) && hasContent
                }
                else -> hasContent
            }
            if (shouldNotify) {
                notifyImpressions()
            } else {
                scheduleImpressionsCheck()
            }
        }
    }
}
