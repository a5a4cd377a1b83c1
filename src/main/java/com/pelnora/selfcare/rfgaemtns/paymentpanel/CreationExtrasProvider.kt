/*
 * Produces CreationExtras on demand, preferring the given producer, then the owner's default
 * extras, then CreationExtras.Empty.
 */
package com.pelnora.selfcare.rfgaemtns.paymentpanel

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.jvm.internal.Lambda

class CreationExtrasProvider(
    private val extrasProducer: Function0<CreationExtras>?,
    private val lazy: Lazy<ViewModelStoreOwner>
):
    Lambda<CreationExtras>(0), Function0<CreationExtras> {
    override fun invoke(): CreationExtras {
        // The lazy owner is resolved only when there is no producer or it returns null, and an
        // owner without a default factory falls through to Empty.
        return extrasProducer?.invoke() ?: lazy.value.let { owner ->
            (owner as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras
        } ?: CreationExtras.Empty
    }
}
