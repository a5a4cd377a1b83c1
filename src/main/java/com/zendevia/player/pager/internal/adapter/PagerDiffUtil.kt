package com.zendevia.player.pager.internal.adapter

import androidx.recyclerview.widget.DiffUtil

import com.zendevia.player.pager.PagerItem

/**
 * A custom implementation of [DiffUtil.ItemCallback] for [PagerItem] objects.
 */
internal class PagerDiffUtil : DiffUtil.ItemCallback<PagerItem>() {

    /**
     * Checks whether two items have the same content.
     *
     * @param oldItem The old pager item.
     * @param newItem The new pager item.
     * @return `true` if the items have the same content, `false` otherwise.
     */
    override fun areContentsTheSame(oldItem: PagerItem, newItem: PagerItem): Boolean {
        // Contents count as unchanged when the ids match, so a new item with the same id never
        // causes a rebind even if its feed element differs.
        return oldItem.id == newItem.id
    }

    /**
     * Checks whether two items represent the same item.
     *
     * @param oldItem The old pager item.
     * @param newItem The new pager item.
     * @return `true` if the items represent the same item, `false` otherwise.
     */
    override fun areItemsTheSame(oldItem: PagerItem, newItem: PagerItem): Boolean {
        // Identity is keyed on the feed element id, so two items wrapping the same element are
        // treated as one item that moved.
        return oldItem.feedElement.elementId == newItem.feedElement.elementId
    }
}
