/*
 * Shows the option values page from the same product details state as the details page, using the
 * state's option name to pick which option to list. Each new state rebuilds the value list. A tap
 * passes the value to the shared view model, which selects a matching unit and navigates back.
 */
package com.zendevia.shopping.internal.pages

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.zendevia.shopping.databinding.FwShoppingFragmentOptionsBinding
import com.zendevia.shopping.databinding.FwShoppingItemOptionValueBinding
import com.zendevia.shopping.internal.shared.ProductDetailsState

/**
 * The values of one option of the chosen product (sizes, say); a tap chooses the unit with that
 * value and goes back to the details.
 */
internal class ProductOptionsFragment : ShoppingPageFragment() {

    private var binding: FwShoppingFragmentOptionsBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FwShoppingFragmentOptionsBinding.inflate(inflater, container, false).also { binding = it }.root

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun bindList() {
        val adapter = Adapter()
        binding?.rvOptions?.show(sharedViewModel.productDetailsStateFlow, adapter) { adapter.state = it }
    }

    private inner class Adapter : RecyclerView.Adapter<Holder>() {
        private var values: List<Pair<String, Boolean>> = emptyList()

        var state: ProductDetailsState? = null
            set(value) {
                field = value
                // Each value once, available when some unit with it is available.
                values = value?.product?.units?.mapNotNull { unit ->
                    unit.options.firstOrNull { it.name == value.optionName }?.let { it.value to (unit.isAvailable != false) }
                }?.groupBy({ it.first }, { it.second })?.map { (name, available) -> name to available.any { it } }.orEmpty()
                notifyDataSetChanged()
            }

        override fun getItemCount(): Int = values.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(FwShoppingItemOptionValueBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val (value, available) = values[position]
            holder.item.title.text = value
            holder.item.tvUnavailable.isVisible = !available
            // Only the value is passed; the shared view model reads which option it belongs to
            // from the state's option name.
            holder.item.root.setOnClickListener { sharedViewModel.selectOptionValue(value) }
        }
    }

    private class Holder(val item: FwShoppingItemOptionValueBinding) : RecyclerView.ViewHolder(item.root)
}
