/*
 * A zero-argument function that returns the fragment it was built with on every call.
 */
package com.pelnora.selfcare.rfgaemtns.paymentpanel

import androidx.fragment.app.Fragment
import kotlin.jvm.internal.Lambda

class FragmentProvider(private val fragment: Fragment): Lambda<Fragment>(0),
    Function0<Fragment> {
    override fun invoke(): Fragment = fragment
}
