package com.zendevia.di.android

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.zendevia.di.scope.ScopeComponent

/**
 * Ties the activity's scope to its lifecycle: bound in onCreate under the parent scope whose id the
 * intent carries, unbound in onDestroy.
 */
abstract class ScopeAwareActivity : FragmentActivity(), ScopeComponent {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bindDi(intent.getStringExtra("DI_PARENT_SCOPE_ID_ARG").orEmpty())
    }

    override fun onDestroy() {
        super.onDestroy()
        unbindDi()
    }
}
