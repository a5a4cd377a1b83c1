// Part of the backend stand-in (see BackendServer): the status of a partner-wallet payment order
// (payment/GetCBPaymentStatus), which the top-up web page's screen asks with the order's key reference
// once the wallet app hands its result back. No wallet app runs here: an order stays unpaid until a
// test marks it paid (state().paidOrders). The payment gateway's orders (Payment/GeneratePaymentPanelOrderId for a
// pack, payment/Topup2c2pTrans for a card top-up) answer the gateway's page of the order (pages/pay.html);
// no gateway runs here, so no card is charged.
package backend;

import org.json.JSONObject;

final class PaymentApi {

    private PaymentApi() {
    }

    static void register(BackendServer server) {
        server.register("payment/GetCBPaymentStatus", PaymentApi::status);
        server.register("Payment/GeneratePaymentPanelOrderId", call -> order(call, "order_id", "order_url"));
        server.register("payment/Topup2c2pTrans", call -> order(call, "transid", "endpoint"));
    }

    /** A new order's id and its page on the gateway (shown full screen), under the names the caller reads. */
    private static JSONObject order(Call call, String idName, String pageName) throws Exception {
        if (call.account() == null) return Call.sessionExpired();
        String order = "PAY" + Long.toString(System.nanoTime(), 36).toUpperCase();
        return Call.ok("Order created").put(idName, order).put(pageName, "https://pay.carrier.example/pages/pay.html?order=" + order)
                .put("blankpage", new JSONObject().put("fullscreen", true));
    }

    private static JSONObject status(Call call) throws Exception {
        if (call.account() == null) return Call.sessionExpired();
        return call.state.paidOrders.contains(call.body.optString("transid"))
                ? Call.ok("Payment received").put("status", "PAID")
                : Call.status("1", "Payment not received").put("status", "UNPAID");
    }
}
