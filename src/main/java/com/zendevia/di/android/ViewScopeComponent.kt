package com.zendevia.di.android

import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.findViewTreeLifecycleOwner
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
        val lifecycleOwner = requireNotNull(view.findViewTreeLifecycleOwner()) {
            "Cannot find LifecycleOwner"
        }
        bindDi(parentScopeId)
        lifecycleOwner.lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    // The hook runs while the scope is still bound, before unbindDi tears it down.
                    onScopeUnBinding()
                    unbindDi()
                    // Removing the observer keeps a reused lifecycle from unbinding this component
                    // twice.
                    lifecycleOwner.lifecycle.removeObserver(this)
                }
            }
        })
    }

    /**
     * Binds DI to the given lifecycle.
     * onScopeUnBinding and unbindDi will be called with ON_DESTROY event of lifecycleOwner
     * @param lifecycleOwner to call unbindDi
     */
    fun bindDiToViewLifecycle(lifecycleOwner: LifecycleOwner) {
        val parentScopeId = view.findParentScopeId()
        bindDi(parentScopeId)
        lifecycleOwner.lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    onScopeUnBinding()
                    unbindDi()
                    lifecycleOwner.lifecycle.removeObserver(this)
                }
            }
        })
    }

    fun onScopeUnBinding() {}
}
