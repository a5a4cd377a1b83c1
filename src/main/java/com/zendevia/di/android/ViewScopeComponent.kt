package com.zendevia.di.android

import android.view.View
import androidx.lifecycle.n_2
import androidx.lifecycle.t_2
import androidx.lifecycle.w_2
import androidx.lifecycle.y0_2
import com.zendevia.di.scope.ScopeComponent

/**
 * Implementers must supply a view that can reach a LifecycleOwner and a parent scope through its
 * tree.
 */
interface ViewScopeComponent : ScopeComponent {
    val view: View

    /**
     * Binds DI to view lifecycle.
     * onScopeUnBinding and unbindDi will be called with ON_DESTROY event of the view lifecycle
     */
    fun bindDiToViewLifecycle() {
        // The parent scope and owner are looked up before binding, so a missing owner fails here
        // without leaving a bound scope behind.
        val parentScopeId = view.findParentScopeId()
        val lifecycleOwner = requireNotNull(y0_2.a(view)) {
            "Cannot find LifecycleOwner"
        }
        bindDi(parentScopeId)
        lifecycleOwner.lifecycle.a(object : t_2 {
            override fun onStateChanged(source: w_2, event: n_2.a_2) {
                if (event == n_2.a_2.ON_DESTROY) {
                    // The hook runs while the scope is still bound, before unbindDi tears it down.
                    onScopeUnBinding()
                    unbindDi()
                    // Removing the observer keeps a reused lifecycle from unbinding this component
                    // twice.
                    lifecycleOwner.lifecycle.d(this)
                }
            }
        })
    }

    /**
     * Binds DI to the given lifecycle.
     * onScopeUnBinding and unbindDi will be called with ON_DESTROY event of lifecycleOwner
     * @param lifecycleOwner to call unbindDi
     */
    fun bindDiToViewLifecycle(lifecycleOwner: w_2) {
        val parentScopeId = view.findParentScopeId()
        bindDi(parentScopeId)
        lifecycleOwner.lifecycle.a(object : t_2 {
            override fun onStateChanged(source: w_2, event: n_2.a_2) {
                if (event == n_2.a_2.ON_DESTROY) {
                    onScopeUnBinding()
                    unbindDi()
                    lifecycleOwner.lifecycle.d(this)
                }
            }
        })
    }

    fun onScopeUnBinding() {}
}
