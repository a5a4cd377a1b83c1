// Part of the backend stand-in (see BackendServer): the status of a partner-wallet payment order
// (payment/GetCBPaymentStatus), which the top-up web page's screen asks with the order's key reference
// once the wallet app hands its result back. No wallet app runs here: an order stays unpaid until a
// test marks it paid (state().paidOrders).
package backend;

import org.json.JSONObject;

final class PaymentApi {

    private PaymentApi() {
    }

    static void register(BackendServer server) {
        server.register("payment/GetCBPaymentStatus", PaymentApi::status);
    }

    private static JSONObject status(Call call) throws Exception {
        if (call.account() == null) return Call.sessionExpired();
        return call.state.paidOrders.contains(call.body.optString("transid"))
                ? Call.ok("Payment received").put("status", "PAID")
                : Call.status("1", "Payment not received").put("status", "UNPAID");
    }
}
