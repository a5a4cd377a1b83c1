package com.zendevia.shopping.internal

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.zendevia.shopping.internal.pages.ProductDetailsFragment
import com.zendevia.shopping.internal.pages.ProductListFragment
import com.zendevia.shopping.internal.pages.ProductOptionsFragment
import com.zendevia.shopping.internal.shared.SharedScreen

/**
 * One page of the shopping sheet per [SharedScreen]; the pages resolve their state from the scope
 * with id parentScopeId. The cart page is the host app's embedded cart, when it gives one.
 */
internal class ShoppingPagerAdapter(
    private val parentScopeId: String,
    private val shoppingComponent: ShoppingComponent,
    fragmentManager: FragmentManager,
    lifecycle: Lifecycle,
) : FragmentStateAdapter(fragmentManager, lifecycle) {

    override fun getItemCount(): Int = SharedScreen.values().size

    override fun createFragment(position: Int): Fragment {
        val page = when (SharedScreen.values()[position]) {
            SharedScreen.PRODUCT_LIST -> ProductListFragment()
            SharedScreen.PRODUCT_DETAILS -> ProductDetailsFragment()
            SharedScreen.PRODUCT_OPTIONS -> ProductOptionsFragment()
            SharedScreen.CART -> return shoppingComponent.embeddedCartFactory?.getInstance() ?: Fragment()
        }
        page.arguments = bundleOf(DI_PARENT_SCOPE_ID_ARG to parentScopeId)
        return page
    }

    private companion object {
        const val DI_PARENT_SCOPE_ID_ARG = "DI_PARENT_SCOPE_ID_ARG"
    }
}
