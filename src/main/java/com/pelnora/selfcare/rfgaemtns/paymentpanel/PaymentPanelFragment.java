package com.pelnora.selfcare.rfgaemtns.paymentpanel;

import androidx.fragment.app.Fragment;

/**
 * The payment panel (Pelnora.openPaymentPanel). Only its request codes are written so far, which
 * ApiRequests and the M-Pitesan PIN dialog compare with; the panel itself is not in the build yet.
 */
public class PaymentPanelFragment extends Fragment {

    /** Request codes of the panel's calls: the wallet balance it shows, the PIN it asks for, the payment it starts. */
    public static final class Codes {
        private Codes() {
        }

        public int getCode() {
            return 6001;
        }

        public int getMpinRequestCode() {
            return 6002;
        }

        public int getPaymentRequestId() {
            return 6003;
        }
    }

    public static final Codes Companion = new Codes();
    public static final Codes INSTANCE = Companion;
    public static final Codes Companion2 = Companion;
}
