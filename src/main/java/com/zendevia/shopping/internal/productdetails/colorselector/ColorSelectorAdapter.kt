/*
 * A ListAdapter for the colour selector's pictures. Items are diffed by unit id, so a change in
 * selection or availability rebinds only that item. Each bind sets the selected and unavailable
 * states, loads the picture and reports taps through the given callback.
 */
package com.zendevia.shopping.internal.productdetails.colorselector

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.zendevia.imageloading.ImageLoader
import com.zendevia.imageloading.ImageLoaderConfig
import com.zendevia.shopping.databinding.FwShoppingProductColorItemBinding

/**
 * The colour pictures of the colour selector; the chosen one is marked selected, an unavailable
 * one is crossed out. A tap reports the colour.
 */
internal class ColorSelectorAdapter(
    private val imageLoader: ImageLoader,
    private val onClick: (ColorSelectorState.Item) -> Unit
) : ListAdapter<ColorSelectorState.Item, ColorSelectorAdapter.Holder>(Diff) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(FwShoppingProductColorItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = getItem(position)
        with(holder.binding) {
            root.isSelected = item.isSelected
            frameColorUnavailable.isVisible = !item.isAvailable
            item.imageUrl?.let { imageLoader.load(it, ivProductColor, ImageLoaderConfig.Builder().build()) }
            // Clearing the picture when there is no URL stops a reused view from showing the
            // previous item's image.
            if (item.imageUrl == null) ivProductColor.setImageDrawable(null)
            root.setOnClickListener { onClick(item) }
        }
    }

    class Holder(val binding: FwShoppingProductColorItemBinding) : RecyclerView.ViewHolder(binding.root)

    private object Diff : DiffUtil.ItemCallback<ColorSelectorState.Item>() {
        /**
         * Identity is the unit id, while contents compare every item field through data class
         * equality.
         */
        override fun areItemsTheSame(oldItem: ColorSelectorState.Item, newItem: ColorSelectorState.Item) =
            oldItem.unitId == newItem.unitId

        override fun areContentsTheSame(oldItem: ColorSelectorState.Item, newItem: ColorSelectorState.Item) =
            oldItem == newItem
    }
}
