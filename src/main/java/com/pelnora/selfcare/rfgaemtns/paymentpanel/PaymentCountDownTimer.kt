/*
 * Waits out a countdown and then asks the server for the result of a payment made through the
 * given gateway code. Only onFinish acts: it posts the status query to the main thread, and the
 * companion picks the request from the code, reading the order or transaction id from the fragment
 * only at that moment.
 */
package com.pelnora.selfcare.rfgaemtns.paymentpanel

import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import com.pelnora.selfcare.utils.AppLogger
import app.core.ApiRequests

class PaymentCountDownTimer(private val paymentCode: String,
                            private val fragment: PaymentPanelFragment,
    millisInFuture: Long) : CountDownTimer(millisInFuture, 1000) {

    /**
     * The timer ticks once a second, but nothing is done on a tick.
     */
    override fun onTick(millisUntilFinished: Long) {}

    override fun onFinish() {
        try {
            // The query runs on the main looper 90 ms after the timer ends, whatever thread
            // delivered onFinish; an exception while scheduling is only logged.
            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed({ openPaymentGateway(paymentCode, fragment) }, 90)
        } catch (ex: Exception) {
            AppLogger.logException(ex)
        }

    }

    companion object {
        // Queries the payment result; the request code tells the fragment which gateway answered
        private fun openPaymentGateway(paymentCode: String, fragment: PaymentPanelFragment) {
            // Codes match without regard to case, so "AyaPay" also takes this branch.
            if ("ayapay".equals(paymentCode, true)
                || "cbpayorothers".equals(paymentCode, true)
            ) {
                // These two codes send the order id, and optString gives an empty string when the
                // order JSON has no orderid key.
                ApiRequests.getInstance().getKbzPaymentStatus(PaymentPanelFragment.getActivityOf(fragment),
                    PaymentPanelFragment.getOrderJson(fragment)!!.optString("orderid"),fragment,  2010, true)
            } else if ("kbpay".equals(paymentCode, true)) {
                // kbpay uses the same status request but sends the transaction id instead of the
                // order id.
                ApiRequests.getInstance().getKbzPaymentStatus(
                    PaymentPanelFragment.getActivityOf(fragment),
                    PaymentPanelFragment.getTransactionId(fragment),fragment,  2011, true)
            } else
                ApiRequests.getInstance().getTransStatus( PaymentPanelFragment.getActivityOf(fragment),
                   fragment, 2009,
                    PaymentPanelFragment.getTransactionId(fragment), "", true)
        }
    }
}
