/*
 * Returns the ViewModelStore of the lazily resolved owner, resolving the owner once and reading
 * its store again on every call.
 */
package com.pelnora.selfcare.rfgaemtns.paymentpanel

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import kotlin.jvm.internal.Lambda

class ViewModelStoreProvider(private val lazy: Lazy<ViewModelStoreOwner>):
    Lambda<ViewModelStore>(0), Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore = lazy.value.viewModelStore
}
