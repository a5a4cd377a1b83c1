/*
 * Binds feed items to a RecyclerView list in three layouts that differ only in item size.
 * ListAdapter compares each submitted list with the last one through DIFF, which matches items by
 * element id and compares their elements, to decide which rows move or rebind. Each row holder is
 * inflated once and sized by the subclass's itemLayoutParams. It is then bound per position with
 * the thumbnail, the caption, the loading indicator on the last row and, for player items, a
 * surface handed to the autoplay manager. Clicks and accessibility focus go back to the owner
 * through the two callback fields.
 */
package com.zendevia.videofeed.internal.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.zendevia.common.feed.FeedElement
import com.zendevia.imageloading.ImageLoader
import com.zendevia.player.player.LightPlayer
import com.zendevia.uikit.FireworkImageView
import com.zendevia.videofeed.R
import com.zendevia.videofeed.internal.AutoplayPlayerManager
import com.zendevia.viewoptions.LayoutOption
import com.zendevia.viewoptions.ViewOptions

/** One item of the feed list: the thumbnail of a feed element. */
internal open class FeedItem(val feedElement: FeedElement)

/** An item that plays its element in the list (autoplay). */
internal class PlayerFeedItem(
    feedElement: FeedElement,
    val player: LightPlayer,
    val controller: AutoplayPlayerManager.ItemController,
) : FeedItem(feedElement)

/**
 * The list of a feed view: each item shows the element's thumbnail and caption (and its player with
 * autoplay); the last item shows the loading indicator while a next page loads. The layouts differ
 * only in the size of an item.
 */
internal abstract class FeedListAdapter(
    protected val context: Context,
    private val scopeId: String,
    private val imageLoader: ImageLoader,
    protected val options: ViewOptions,
    private val autoplayPlayerManager: AutoplayPlayerManager,
) : ListAdapter<FeedItem, FeedListAdapter.ViewHolder>(DIFF) {

    /**
     * Read only when a row binds, so a change shows or hides the indicator once the last row is
     * bound again.
     */
    var isLoading = false
    /**
     * Called with the clicked item and its current adapter position; the default does nothing.
     */
    var onItemClicked: (FeedItem, Int) -> Unit = { _, _ -> }
    /**
     * Called with the focused row's view and its adapter position at focus time, which is
     * RecyclerView.NO_POSITION when the row is no longer bound to an item.
     */
    var onAccessibilityFocused: (View, Int) -> Unit = { _, _ -> }

    /**
     * The list last submitted to the adapter, as ListAdapter holds it.
     */
    val items: List<FeedItem> get() = currentList

    /**
     * The position must lie within the current list, or getItem throws.
     */
    fun getFeedItemAt(position: Int): FeedItem = getItem(position)

    /** Width and height of an item in this layout. */
    protected abstract fun itemLayoutParams(parent: ViewGroup): ViewGroup.LayoutParams

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.fw_video_feed__item_video, parent, false)
        // Each new holder takes its size from the parent's size at creation time, and holders
        // reused later keep that size.
        view.layoutParams = itemLayoutParams(parent)
        (view.findViewById<FireworkImageView>(R.id.thumbnail)).setImageLoader(imageLoader)
        return ViewHolder(view)
    }

    /**
     * Runs on every bind, recycled holders included, so each view's state and both listeners are
     * set again rather than kept from the previous item.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        val element = item.feedElement
        holder.thumbnail.load(element.elementVideoPosterUrl)
        holder.title.text = element.elementCaption
        // A null or empty caption hides the title view instead of leaving an empty line.
        holder.title.isVisible = !element.elementCaption.isNullOrEmpty()
        holder.itemView.contentDescription = element.elementCaption
        // Only the last row shows the indicator (with 12 items, position 11), and only while
        // isLoading is set.
        holder.progress.isVisible = isLoading && position == itemCount - 1
        // The surface is hidden again for plain items, because a recycled holder may have shown a
        // player item before.
        holder.surface.isVisible = item is PlayerFeedItem
        if (item is PlayerFeedItem) autoplayPlayerManager.attach(item, holder.surface)
        holder.itemView.setOnClickListener {
            // The position is read at click time, not at bind time, because rows can move after
            // binding; NO_POSITION means the row was removed, so the click is dropped.
            val index = holder.bindingAdapterPosition
            if (index != RecyclerView.NO_POSITION) onItemClicked(getItem(index), index)
        }
        holder.itemView.accessibilityDelegate = object : View.AccessibilityDelegate() {
            override fun sendAccessibilityEvent(host: View, eventType: Int) {
                // The default handling runs first, and only accessibility focus is also reported.
                super.sendAccessibilityEvent(host, eventType)
                if (eventType == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED) {
                    onAccessibilityFocused(host, holder.bindingAdapterPosition)
                }
            }
        }
    }

    /**
     * Each child view is looked up once per holder, so binding does no searching.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val thumbnail: FireworkImageView = view.findViewById(R.id.thumbnail)
        val title: TextView = view.findViewById(R.id.title)
        val progress: View = view.findViewById(R.id.progress_bar)
        val surface: SurfaceView = view.findViewById(R.id.player_surface)
    }

    private companion object {
        val DIFF = object : DiffUtil.ItemCallback<FeedItem>() {
            // Two items are the same row when their elements share an id, so a refreshed element
            // keeps its row.
            override fun areItemsTheSame(oldItem: FeedItem, newItem: FeedItem) =
                oldItem.feedElement.elementId == newItem.feedElement.elementId

            // A row is rebound only when its element differs by equals.
            override fun areContentsTheSame(oldItem: FeedItem, newItem: FeedItem) =
                oldItem.feedElement == newItem.feedElement
        }
    }
}

/** Grid: columns share the width, each item 9:16. */
internal class GridFeedAdapter(
    context: Context, scopeId: String, imageLoader: ImageLoader, options: ViewOptions, manager: AutoplayPlayerManager,
) : FeedListAdapter(context, scopeId, imageLoader, options, manager) {
    override fun itemLayoutParams(parent: ViewGroup): ViewGroup.LayoutParams {
        val columns = options.layoutOption.columnCount ?: LayoutOption.DEFAULT_COLUMN_COUNT
        // Example: 3 columns in a 1080 px parent give 360 px per column and a height of 360 * 16 /
        // 9 = 640 px; integer division truncates, so 1000 px gives 333 and 592. MATCH_PARENT
        // leaves the width to the parent layout, and only the height is fixed.
        val width = parent.width / columns
        return RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, width * 16 / 9)
    }
}

/** Horizontal: items as high as the feed view, 9:16. */
internal class HorizontalFeedAdapter(
    context: Context, scopeId: String, imageLoader: ImageLoader, options: ViewOptions, manager: AutoplayPlayerManager,
) : FeedListAdapter(context, scopeId, imageLoader, options, manager) {
    /**
     * Example: a 640 px high feed gives items 640 * 9 / 16 = 360 px wide.
     */
    override fun itemLayoutParams(parent: ViewGroup): ViewGroup.LayoutParams =
        RecyclerView.LayoutParams(parent.height * 9 / 16, ViewGroup.LayoutParams.MATCH_PARENT)
}

/** Vertical: items as wide as the feed view, 9:16. */
internal class VerticalFeedAdapter(
    context: Context, scopeId: String, imageLoader: ImageLoader, options: ViewOptions, manager: AutoplayPlayerManager,
) : FeedListAdapter(context, scopeId, imageLoader, options, manager) {
    /**
     * Example: a 1080 px wide feed gives items 1080 * 16 / 9 = 1920 px high.
     */
    override fun itemLayoutParams(parent: ViewGroup): ViewGroup.LayoutParams =
        RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, parent.width * 16 / 9)
}
