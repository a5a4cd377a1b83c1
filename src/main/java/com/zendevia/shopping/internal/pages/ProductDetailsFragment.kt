/*
 * Draws the details page as one RecyclerView list fed by the shared view model's product details
 * state. Each new state rebuilds the row list (title, description, then one row per attribute
 * name) and redraws every row. Attribute names that some unit marks as a colour get a picture
 * selector. Other attributes show the chosen unit's value and open the options page through the
 * shared view model. Each selection goes back to the shared view model, which emits a new state
 * that rebuilds the list again.
 */
package com.zendevia.shopping.internal.pages

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.zendevia.common.openUrl
import com.zendevia.common.product.ProductUnitOption
import com.zendevia.shopping.R
import com.zendevia.shopping.ShoppingEvent
import com.zendevia.shopping.databinding.FwShoppingFragmentProductDetailsBinding
import com.zendevia.shopping.databinding.FwShoppingItemProductDetailsColorSelectorBinding
import com.zendevia.shopping.databinding.FwShoppingItemProductDetailsDescriptionBinding
import com.zendevia.shopping.databinding.FwShoppingItemProductDetailsOptionsBinding
import com.zendevia.shopping.databinding.FwShoppingItemProductTitleBinding
import com.zendevia.shopping.internal.PriceRangeFormatter
import com.zendevia.shopping.internal.productdetails.colorselector.ColorSelectorState
import com.zendevia.shopping.internal.shared.ProductDetailsState
import com.zendevia.shopping.internal.shared.SharedViewModel.Companion.toPayload

/**
 * The details of the chosen product: name and price with a link to its page, description, one row
 * per option (colours as a picture selector); an option row opens its values.
 */
internal class ProductDetailsFragment : ShoppingPageFragment() {

    /**
     * Set only between onCreateView and onDestroyView, so that the fragment does not keep the view
     * tree after the view is destroyed.
     */
    private var binding: FwShoppingFragmentProductDetailsBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FwShoppingFragmentProductDetailsBinding.inflate(inflater, container, false).also { binding = it }.root

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    /**
     * The base page calls this from onViewCreated, so each new view gets a fresh adapter and a
     * collector tied to that view's lifecycle.
     */
    override fun bindList() {
        val adapter = Adapter()
        binding?.rvProductDetails?.show(sharedViewModel.productDetailsStateFlow, adapter) { adapter.state = it }
    }

    /**
     * One entry per list row; Option and Colors carry their attribute name, so binding can look up
     * the selected unit's value by it.
     */
    private sealed interface Row {
        object Title : Row
        object Description : Row
        data class Option(val name: String) : Row
        data class Colors(val name: String) : Row
    }

    private inner class Adapter : RecyclerView.Adapter<Holder>() {
        private var rows: List<Row> = emptyList()

        var state: ProductDetailsState? = null
            set(value) {
                field = value
                // For attribute names [Size, Color], where some unit has a Color option marked as
                // a colour, the rows become Title, Description, Option(Size), Colors(Color); a
                // null state gives no rows.
                rows = value?.let { details ->
                    val colorNames = details.product.units.flatMap { it.options }.filter(ProductUnitOption::isColor).map { it.name }.toSet()
                    listOf(Row.Title, Row.Description) + details.product.attributeNames.map { name ->
                        if (name in colorNames) Row.Colors(name) else Row.Option(name)
                    }
                }.orEmpty()
                // The whole list is redrawn because the rows can change in number and kind with
                // each state.
                notifyDataSetChanged()
            }

        override fun getItemCount(): Int = rows.size

        /**
         * These numbers must match the branches of onCreateViewHolder, where any number other than
         * 0 to 2 inflates the colour selector.
         */
        override fun getItemViewType(position: Int): Int = when (rows[position]) {
            Row.Title -> 0
            Row.Description -> 1
            is Row.Option -> 2
            is Row.Colors -> 3
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            val inflater = LayoutInflater.from(parent.context)
            return Holder(
                when (viewType) {
                    0 -> FwShoppingItemProductTitleBinding.inflate(inflater, parent, false)
                    1 -> FwShoppingItemProductDetailsDescriptionBinding.inflate(inflater, parent, false)
                    2 -> FwShoppingItemProductDetailsOptionsBinding.inflate(inflater, parent, false)
                    else -> FwShoppingItemProductDetailsColorSelectorBinding.inflate(inflater, parent, false)
                }
            )
        }

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val details = state ?: return
            // The branch follows the binding class the holder was created with, which came from
            // this position's view type.
            when (val item = holder.item) {
                is FwShoppingItemProductTitleBinding -> bindTitle(item, details)
                is FwShoppingItemProductDetailsDescriptionBinding -> {
                    item.tvTitle.text = details.product.name
                    item.tvSubTitle.text = details.product.description.orEmpty()
                }
                is FwShoppingItemProductDetailsOptionsBinding -> {
                    val name = (rows[position] as Row.Option).name
                    item.tvTitle.text = name
                    // Empty when no unit is selected or the selected unit has no option of this
                    // name.
                    item.tvSubTitle.text = details.selectedUnit?.options?.firstOrNull { it.name == name }?.value.orEmpty()
                    // The mark shows only when isAvailable is exactly false, so a null value
                    // counts as available.
                    item.tvUnavailable.isVisible = details.selectedUnit?.isAvailable == false
                    item.root.setOnClickListener { sharedViewModel.selectOption(name) }
                }
                is FwShoppingItemProductDetailsColorSelectorBinding -> {
                    val name = (rows[position] as Row.Colors).name
                    // The tap is reported with this row's attribute name, and the shared view
                    // model then picks the first unit with that colour.
                    item.colorSelector.bind(colorState(details, name)) { color -> sharedViewModel.selectColor(name, color.value) }
                }
            }
        }
    }

    private fun bindTitle(item: FwShoppingItemProductTitleBinding, details: ProductDetailsState) {
        val unit = details.selectedUnit
        item.tvProductName.text = details.product.name
        // The price is empty when the product hides prices or no unit is selected; the original
        // price is also empty when the unit has none.
        item.tvPrice.text = if (details.product.hidePrice || unit == null) "" else PriceRangeFormatter.formatPrice(unit.price)
        item.tvOriginalPrice.text = if (details.product.hidePrice) "" else unit?.originalPrice?.let(PriceRangeFormatter::formatPrice).orEmpty()
        val linkVisible = sharedViewModel.shoppingComponent.viewOptions.value.productDetailsOptions.linkButtonOptions.isVisible
        // Shown only when the link button is enabled and a unit is selected, because the link is
        // the unit's URL.
        item.ivProductLinkFallback.isVisible = linkVisible && unit != null
        item.ivProductLinkFallback.setOnClickListener {
            unit ?: return@setOnClickListener
            sharedViewModel.onEvent(
                ShoppingEvent.ClickPdpLink(details.product.toPayload(unit), sharedViewModel.drawerState(), unit.url)
            )
            // The host app may open the link itself; otherwise the SDK opens it.
            val handled = sharedViewModel.shoppingComponent.onProductLinkClickListener?.onProductLinkClick(
                productId = details.product.id ?: details.product.internalId,
                unitUrl = unit.url,
                url = unit.url,
                videoInfo = PriceRangeFormatter.formatPriceRange(sharedViewModel.feedElement, sharedViewModel.sourceId, sharedViewModel.sourceType),
            ) ?: false
            // When a listener answers false, or there is no listener, the SDK opens the URL
            // itself, but only while the fragment is attached to an activity.
            if (!handled) activity?.let { openUrl(it, unit.url) }
        }
    }

    /**
     * Builds one item per distinct colour value and keeps the first unit found for each. For
     * example, units red-S, red-M and blue-S give red (with the first red unit's id and picture)
     * and blue. An item is selected when its value equals the selected unit's value, and available
     * unless its unit's isAvailable is false. The chosen colour's name is empty when no unit is
     * selected.
     */
    private fun colorState(details: ProductDetailsState, name: String): ColorSelectorState {
        val selected = details.selectedUnit?.options?.firstOrNull { it.name == name }?.value
        val items = details.product.units.mapNotNull { unit ->
            unit.options.firstOrNull { it.name == name }?.let { option ->
                ColorSelectorState.Item(unit.internalId, option.value, unit.image?.url, option.value == selected, unit.isAvailable != false)
            }
        }.distinctBy { it.value }
        return ColorSelectorState(R.color.fw_shopping__original_price_dark_theme, selected.orEmpty(), com.zendevia.uikit.R.color.fw__gray, items)
    }

    /**
     * Holds the row's view binding; its type decides how onBindViewHolder fills it.
     */
    private class Holder(val item: ViewBinding) : RecyclerView.ViewHolder(item.root)
}
