/*
 * Base for the sheet's pages: it gets the shared view model from its DI scope and, once the view
 * exists, has the subclass connect its list through show.
 */
package com.zendevia.shopping.internal.pages

import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zendevia.di.android.EmptyScope
import com.zendevia.di.android.ScopeAwareFragment
import com.zendevia.di.common.provide
import com.zendevia.di.scope.DiScope
import com.zendevia.shopping.internal.shared.SharedViewModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

/**
 * A page of the shopping sheet: a list drawn from the shared shopping state of its video page.
 */
internal abstract class ShoppingPageFragment : ScopeAwareFragment() {

    override val scope: DiScope = EmptyScope()

    protected val sharedViewModel: SharedViewModel by lazy { scope.provide<SharedViewModel>() }

    protected fun <T> RecyclerView.show(items: Flow<T>, adapter: RecyclerView.Adapter<*>, bind: (T) -> Unit) {
        layoutManager = LinearLayoutManager(context)
        this.adapter = adapter
        // Collection runs in the view lifecycle scope, so it stops when the view is destroyed and
        // starts again with the next view's bindList.
        viewLifecycleOwner.lifecycleScope.launch { items.collect { bind(it) } }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindList()
    }

    protected abstract fun bindList()
}
