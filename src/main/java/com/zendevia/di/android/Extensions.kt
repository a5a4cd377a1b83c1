/*
 * Finds the scope id that a View or Fragment belongs to, and builds ViewModel store keys from a
 * Key and a scope id.
 */
package com.zendevia.di.android

import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.zendevia.di.common.Key
import com.zendevia.di.scope.ScopeComponent

fun <F : Fragment> View.findFragment(): F = FragmentManager.findFragment(this)

fun View.findParentScopeId(): String {
    // findFragment throws when the view has no fragment, and then the view's context is checked
    // instead.
    val scopeAwareFragment = try {
        findFragment<Fragment>()
    } catch (ignore: Exception) {
        null
    }

    return when {
        scopeAwareFragment is ScopeComponent -> scopeAwareFragment.scope.scopeId
        context is ScopeComponent -> (context as ScopeComponent).scope.scopeId
        else -> ""
    }
}

fun Key<*>.getViewModelKey(scopeId: String) = "$cls-$qualifier-$scopeId"

/**
 * The argument wins, then a ScopeAwareFragment parent, then a ScopeAwareActivity, and the result
 * is empty if none matches.
 */
internal fun Fragment.findParentScopeId(): String =
    arguments?.getString("DI_PARENT_SCOPE_ID_ARG") ?: ((parentFragment as? ScopeAwareFragment)?.scope?.scopeId ?: (activity as? ScopeAwareActivity)?.scope?.scopeId) ?: ""

@JvmName("viewModelKeyOf")
fun getViewModelKey(key: Key<*>, scopeId: String) = key.getViewModelKey(scopeId)
