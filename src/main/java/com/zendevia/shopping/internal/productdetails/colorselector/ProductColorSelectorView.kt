/*
 * Shows a product's color choices as a horizontal strip of images, with a label and a value text
 * above. At construction the view inflates its layout into itself, calls bindDi to obtain an image
 * loader, and gives the list a horizontal LinearLayoutManager and a lazily built adapter. Callers
 * then call bind with each new state. bind tints the texts, replaces the click listener and hands
 * the item list to the adapter. The adapter's callback reads colorClickListener at click time, so
 * taps before the first bind are dropped and later binds redirect taps without rebuilding the
 * adapter.
 */
package com.zendevia.shopping.internal.productdetails.colorselector

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zendevia.di.android.ViewScopeComponent
import com.zendevia.di.functions.scope
import com.zendevia.di.scope.DiScope
import com.zendevia.di.scope.lazyInject
import com.zendevia.imageloading.ImageLoader
import com.zendevia.shopping.databinding.FwShoppingProductColorSelectorViewBinding
import com.zendevia.shopping.internal.PriceRangeFormatter
import com.zendevia.shopping.internal.productdetails.ProductColorClickListener

internal class ProductColorSelectorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs), ViewScopeComponent {
    override val view: ProductColorSelectorView = this

    override val scope: DiScope = scope {}

    private val binding: FwShoppingProductColorSelectorViewBinding =
        FwShoppingProductColorSelectorViewBinding.inflate(
            LayoutInflater.from(context),
            this,
            true,
        )

    private var colorClickListener: ProductColorClickListener? = null
    private val imageLoader: ImageLoader by lazyInject()
    private val colorSelectorAdapter: ColorSelectorAdapter by lazy {
        // The lambda reads the property on every tap rather than capturing a listener, so the
        // listener passed to the latest bind is the one called.
        ColorSelectorAdapter(imageLoader) { colorClickListener?.invoke(it) }
    }

    init {
        // The scope has no parent of its own: the image loader comes from the SDK's global scope.
        bindDi()
        binding.rvColorImages.layoutManager =
            LinearLayoutManager(
                context,
                RecyclerView.HORIZONTAL,
                false,
            )
        // The first access to colorSelectorAdapter builds it and resolves imageLoader through
        // lazyInject, which is why this line comes after bindDi.
        binding.rvColorImages.adapter = colorSelectorAdapter
    }

    fun bind(
        state: ColorSelectorState,
        onColorClickListener: ProductColorClickListener,
    ) {
        with(binding.root.context) {
            // The label color is a raw value resolved through PriceRangeFormatter, while the value
            // color below is a color resource id; the two state fields are not interchangeable.
            binding.tvColorLabel.setTextColor(PriceRangeFormatter.resolveColor(state.labelColor, this))
            binding.tvColorValue.text = state.valueText
            binding.tvColorValue.setTextColor(ContextCompat.getColor(this, state.valueColorRes))
            // The listener is swapped before the new list is submitted, so taps on the new items
            // go to the new listener.
            this@ProductColorSelectorView.colorClickListener = onColorClickListener

            colorSelectorAdapter.submitList(state.items)
        }
    }
}
