package ApiCallbacks;

/** Receives the outcome of a payment page (wallet, card or bank) when it closes. */
public interface BackPressListener {

    void onPaymentCallback(String status, String orderId, Object data, String source);
}
