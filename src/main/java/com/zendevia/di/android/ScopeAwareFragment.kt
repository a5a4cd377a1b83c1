package com.zendevia.di.android

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.zendevia.di.scope.ScopeComponent

/**
 * Ties the fragment's scope to its lifecycle: bound in onCreate, unbound in onDestroy.
 */
abstract class ScopeAwareFragment : Fragment(), ScopeComponent {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bindDi(findParentScopeId())
    }

    override fun onDestroy() {
        super.onDestroy()
        unbindDi()
    }
}
