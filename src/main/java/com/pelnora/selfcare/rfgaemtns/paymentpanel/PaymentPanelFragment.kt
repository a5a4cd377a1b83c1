package com.pelnora.selfcare.rfgaemtns.paymentpanel

import androidx.fragment.app.Fragment

/**
 * The payment panel screen. Only the member the network layer reads is here so far: the request
 * code under which the panel asks for the wallet balance (ApiRequests.getWalletBalance then shows
 * no progress dialog). The screen itself comes with the top-up and payments part.
 */
class PaymentPanelFragment : Fragment() {

    companion object {
        private const val WALLET_BALANCE_REQUEST = 2012

        /** Request code under which the panel asks the M-Pitesan PIN dialog for the PIN. */
        private const val MPIN_REQUEST = 2013

        private const val PAYMENT_REQUEST = 2014

        fun getCode(): Int = WALLET_BALANCE_REQUEST

        fun getMpinRequestCode(): Int = MPIN_REQUEST

        /** Request id under which the panel's payment OTP is verified (VerifyMobileOTPBalanceTransferDialog). */
        fun getPaymentRequestId(): Int = PAYMENT_REQUEST
    }
}
