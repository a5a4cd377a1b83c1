/*
 * Adapts a one-argument Kotlin function to a lifecycle Observer, passing each changed value
 * straight to that function.
 */
package com.pelnora.selfcare.rfgaemtns.paymentpanel

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

internal class FunctionObserver(private val function: Function1<Any?, Unit>):
    Observer<Any?>, FunctionAdapter {
    override fun getFunctionDelegate(): Function<*> = function

    override fun onChanged(t: Any?) {
        function.invoke(t)
    }

    /**
     * Equality and hashCode both follow the wrapped function, so two observers around the same
     * function compare equal, and an Observer that is not a FunctionAdapter never does.
     */
    override fun equals(other: Any?): Boolean {
        if (other is Observer<*> && other is FunctionAdapter) {
            return getFunctionDelegate() == other.getFunctionDelegate()
        }
        return false
    }

    override fun hashCode(): Int = getFunctionDelegate().hashCode()
}
