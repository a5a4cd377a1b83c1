/*
 * Shows a list of HighlightedItem values as clickable product icons in a RecyclerView. ListAdapter
 * diffs each submitted list off the main thread using DiffUtils: rows are matched by id, then
 * redrawn only when the items are not equal. Each bind sets the item's click callback and loads
 * its url image, falling back to the shared product placeholder.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.product.presentation

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.zendevia.imageloading.ImageLoader
import com.zendevia.imageloading.ImageLoaderConfig
import com.zendevia.player.common.R
import com.zendevia.utility.setOnSingleClick

internal class HighlightProductsAdapter(
    private val imageLoader: ImageLoader
) : ListAdapter<HighlightedItem, HighlightProductsAdapter.ItemViewHolder>(DiffUtils()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val itemView = LayoutInflater
            .from(parent.context)
            .inflate(R.layout.fw_player_common__highlighted_product, parent, false)
        return ItemViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    internal inner class ItemViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        private val ivProductIcon: ImageView = view.findViewById(R.id.ivProductIcon)

        fun bind(item: HighlightedItem) {
            // Set again on every bind so that a recycled row runs the callback of the item it now
            // shows, not the one it showed before.
            view.setOnSingleClick { item.onClick.invoke() }
            // A null url skips the loader and sets the placeholder directly; a non-null url shows
            // the placeholder while loading and also if loading fails.
            item.url
                ?.let {
                    val placeholder = com.zendevia.shopping.R.drawable.fw_shopping__product_placeholder
                    val config = ImageLoaderConfig.Builder()
                        .placeholder(placeholder)
                        .error(placeholder)
                        .build()
                    imageLoader.load(it, ivProductIcon, config)
                }
                ?: run {
                    val placeholder = com.zendevia.shopping.R.drawable.fw_shopping__product_placeholder
                    ivProductIcon.setImageResource(placeholder)
                }
        }
    }

    internal class DiffUtils : DiffUtil.ItemCallback<HighlightedItem>() {
        override fun areItemsTheSame(oldItem: HighlightedItem, newItem: HighlightedItem): Boolean {
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: HighlightedItem, newItem: HighlightedItem): Boolean {
            // This check runs only after areItemsTheSame has matched the ids; any difference under
            // HighlightedItem's equals rebinds the row.
            return oldItem == newItem
        }
    }
}
