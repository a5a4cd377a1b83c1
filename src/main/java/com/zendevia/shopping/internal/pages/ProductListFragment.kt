/*
 * Shows the product list page. The base page's show helper collects the shared product list state,
 * and each emission replaces the adapter state and redraws every row, one row per product.
 * Sold-out status comes from the shared view model and key moments from the state. A row tap goes
 * to the shared view model, which opens that product's details.
 */
package com.zendevia.shopping.internal.pages

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.zendevia.common.product.Product
import com.zendevia.di.GlobalDiScope
import com.zendevia.imageloading.ImageLoader
import com.zendevia.imageloading.ImageLoaderConfig
import com.zendevia.shopping.databinding.FwShoppingFragmentProductsBinding
import com.zendevia.shopping.databinding.FwShoppingItemProductBinding
import com.zendevia.shopping.internal.PriceRangeFormatter
import com.zendevia.shopping.internal.shared.ProductListState

/**
 * The products of the video: name, price range, picture, sold out mark and key moment. A tap
 * opens the product's details.
 */
internal class ProductListFragment : ShoppingPageFragment() {

    private var binding: FwShoppingFragmentProductsBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FwShoppingFragmentProductsBinding.inflate(inflater, container, false).also { binding = it }.root

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun bindList() {
        val adapter = Adapter()
        binding?.rvProducts?.show(sharedViewModel.productListStateFlow, adapter) { adapter.state = it }
    }

    private inner class Adapter : RecyclerView.Adapter<Holder>() {
        var state: ProductListState? = null
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        /**
         * With no state yet, the list is empty.
         */
        override fun getItemCount(): Int = state?.products?.size ?: 0

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(FwShoppingItemProductBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val state = state ?: return
            holder.bind(state.products[position], state)
        }
    }

    private inner class Holder(private val item: FwShoppingItemProductBinding) : RecyclerView.ViewHolder(item.root) {
        fun bind(product: Product, state: ProductListState) {
            item.tvTitle.text = product.name
            item.tvSubTitle.text = if (product.hidePrice) "" else PriceRangeFormatter.formatPriceRange(product)
            // Sold out when the product itself is unavailable or its internal id is in the state's
            // sold-out set.
            val soldOut = sharedViewModel.isSoldOut(product)
            item.soldOutOverlay.isVisible = soldOut
            item.tvSoldOut.isVisible = soldOut
            // Key moments are matched by internal id; with no match the marker is hidden and its
            // tap does nothing.
            val keyMoment = state.productKeyMoments.firstOrNull { it.product.internalId == product.internalId }
            item.keyMoment.isVisible = keyMoment != null
            item.keyMoment.setOnClickListener { keyMoment?.onClicked?.invoke() }
            // The picture is cleared when the product has no main image URL or no image loader is
            // provided, so that a reused row does not keep the previous product's image.
            product.getMainProductImage()?.url?.let { url ->
                GlobalDiScope.provideOrNull<ImageLoader>()?.load(url, item.ivProductIcon, ImageLoaderConfig.Builder().build())
            } ?: item.ivProductIcon.setImageDrawable(null)
            item.root.setOnClickListener { sharedViewModel.onProductClicked(product) }
        }
    }
}
