/*
 * A zero-argument function that forwards to the given producer, calling it again on every call
 * instead of keeping the ViewModelStoreOwner.
 */
package com.pelnora.selfcare.rfgaemtns.paymentpanel

import androidx.lifecycle.ViewModelStoreOwner
import kotlin.jvm.internal.Lambda

class OwnerStoreProducer(private val producer: Function0<ViewModelStoreOwner>):
    Lambda<ViewModelStoreOwner>(0), Function0<ViewModelStoreOwner> {
    override fun invoke(): ViewModelStoreOwner = producer()
}
