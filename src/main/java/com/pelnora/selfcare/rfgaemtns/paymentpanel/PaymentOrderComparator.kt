/*
 * Sorts payment options by ascending order value; a null option on either side throws a
 * NullPointerException.
 */
package com.pelnora.selfcare.rfgaemtns.paymentpanel

import com.pelnora.selfcare.rfgaemtns.paymentpanel.model.PaymentOptionsData
import java.util.Comparator

class PaymentOrderComparator : Comparator<PaymentOptionsData> {
    override fun compare(first: PaymentOptionsData?, second: PaymentOptionsData?): Int {
        return compareValues(first!!.order, second!!.order)
    }
}
