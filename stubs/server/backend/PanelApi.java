// Part of the backend stand-in (see BackendServer): the payment panel's pack purchase. NativePayments/GetPaymentOptions
// answers the options of paymentpanel.json; NativePayments/CheckOfferEligibility checks the offer (packs.json)
// for the chosen option and opens an order; GiftPack/GiftPackOffer buys the offer of an open order once, from the
// main balance, as OfferActivation/SetOffer does (PacksApi.buy: the receipt, or 4012 when the balance is short).
// An order checked with a friend's number ("bmsisdn", actions 4 and 5: a gift, of a pack that has a gift id) gives
// what it buys to that number; without an order, GiftPack/GiftPackOffer gifts the pack of that gift id to "bmsisdn"
// (GiftBPartyDialog's number), and NativePayments/BuybyopgiftdataV1 is a build-your-own pack bought as a gift.
// A build-your-own pack (check action 3) is priced on NewOffers/Byopslabs' slabs of byop.json (BYOPNew_bk) and
// bought with its order by NativePayments/BuybyopdataV1: each part its amount at its slab's pack or combo rate, tax on top.
// A linked number's packs page (BYOPNew) takes the same slabs (subaccounts/SubAccByopSlabs) and buys such a pack for that
// number from the caller's main balance (subaccounts/BuySubAccByopData).
// With the M-Pitesan option, Mpitesan/MPTPayment pays an open order's offer from the caller's wallet (PIN and amount
// encrypted with the token), and payment/GetTransStatus answers whether the order ("transid") is paid.
package backend;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

final class PanelApi {

    private static final String BYOP = "BYOP";

    /** Open orders: order id to the offer id it was opened for (BYOP for a build-your-own pack). */
    private final Map<String, String> orders = new HashMap<>();

    /** The friend's number of an order opened for a gift. */
    private final Map<String, String> recipients = new HashMap<>();

    /** Paid orders: order id to what the payment bought. */
    private final Map<String, String> paid = new HashMap<>();

    private PanelApi() {
    }

    static void register(BackendServer server) {
        PanelApi api = new PanelApi();
        server.register("NativePayments/GetPaymentOptions", call -> call.account() == null ? Call.sessionExpired()
                : Call.ok("Success").put("header", call.state.data("paymentpanel.json").getString("header"))
                        .put("options", call.state.data("paymentpanel.json").getJSONArray("options")));
        server.register("NativePayments/CheckOfferEligibility", api::eligibility);
        server.register("GiftPack/GiftPackOffer", api::buy);
        server.register("NewOffers/Byopslabs", call -> call.account() == null ? Call.sessionExpired()
                : Call.ok("Success").put("xml", call.state.data("byop.json")));
        server.register("subaccounts/SubAccByopSlabs", call -> call.account() == null ? Call.sessionExpired()
                : Call.ok("Success").put("xml", call.state.data("byop.json")));
        server.register("subaccounts/BuySubAccByopData", PanelApi::buySubAccountByop);
        server.register("NativePayments/BuybyopdataV1", api::buyByop);
        server.register("NativePayments/BuybyopgiftdataV1", api::buyByop);
        server.register("Mpitesan/MPTPayment", api::payFromWallet);
        server.register("payment/GetTransStatus", api::status);
    }

    /** Pays the offer of an open order from the caller's M-Pitesan wallet, checked against the M-Pitesan PIN. */
    private JSONObject payFromWallet(Call call) throws Exception {
        Account account = call.account();
        if (account == null) return Call.sessionExpired();
        String order = call.body.optString("orderid");
        JSONObject offer;
        synchronized (this) {
            offer = PacksApi.offer(call, String.valueOf(orders.get(order)));
            if (offer == null || !offer.getString("offerid").equals(call.body.optString("offerid"))) return Call.status("1", "This order is not open");
        }
        if (account.mpin.isEmpty() || !account.mpin.equals(call.decryptWithToken(call.body.optString("mpin")))) {
            return Call.status("1", "The M-Pitesan PIN is not correct");
        }
        long price = offer.getLong("amount");
        if (!String.valueOf(price).equals(call.decryptWithToken(call.body.optString("amount")))) return Call.status("1", "This order's amount is not the offer's price");
        synchronized (account) {
            if (account.wallet < price) return Call.status("1", "Your M-Pitesan balance is not enough for this pack");
            account.wallet -= price;
            PacksApi.addPack(recipients.containsKey(order) ? call.state.account(recipients.get(order)) : account, offer);
        }
        synchronized (this) {
            orders.remove(order);
            paid.put(order, offer.getString("offername"));
        }
        return Call.ok("Your M-Pitesan payment is being processed").put("resptype", "PENDING").put("title", offer.getString("offername")).put("orderid", order);
    }

    private synchronized JSONObject status(Call call) throws Exception {
        if (call.account() == null) return Call.sessionExpired();
        String order = call.body.optString("transid");
        if (paid.containsKey(order)) return Call.ok("You have bought " + paid.get(order) + " with M-Pitesan.").put("sCode", "0");
        return Call.status("1", orders.containsKey(order) ? "The payment of this order is not received" : "This order is not known").put("sCode", "1");
    }

    private synchronized JSONObject eligibility(Call call) throws Exception {
        if (call.account() == null) return Call.sessionExpired();
        String offerId = call.body.optInt("action") == 3 || call.body.optInt("action") == 4 ? BYOP : call.body.optString("offerid");
        org.json.JSONArray offers = call.state.data("packs.json").getJSONArray("offers");
        boolean known = false;
        for (int i = 0; i < offers.length(); i++) known |= offers.getJSONObject(i).getString("offerid").equals(offerId);
        known |= BYOP.equals(offerId);
        if (!known) return Call.status("1", "This offer is not available for your number");
        String friend = call.body.optString("bmsisdn");
        if (!friend.isEmpty() && !BYOP.equals(offerId) && PacksApi.offer(call, offerId).optString("giftpackid").isEmpty()) {
            return Call.status("1", "This pack is not eligible for gifting");
        }
        String order = "ORD" + Long.toString(System.nanoTime(), 36).toUpperCase();
        orders.put(order, offerId);
        if (!friend.isEmpty()) recipients.put(order, friend);
        return Call.ok("Eligible").put("orderid", order);
    }

    private JSONObject buy(Call call) throws Exception {
        if (call.account() == null) return Call.sessionExpired();
        String order = call.body.optString("orderid");
        if (order.isEmpty() && !call.body.optString("bmsisdn").isEmpty()) {
            JSONObject gift = PacksApi.offer(call, call.body.optString("offerid"));
            if (gift == null || !gift.optString("giftpackid").equalsIgnoreCase(call.body.optString("offerid"))) {
                return Call.status("1", "This pack is not eligible for gifting");
            }
            return PacksApi.buy(call, call.body.optString("bmsisdn"));
        }
        synchronized (this) {
            if (!call.body.optString("offerid").equals(orders.get(order))) {
                return Call.status("1", "This order is not open");
            }
        }
        JSONObject answer = PacksApi.buy(call, recipients.getOrDefault(order, ""));
        if ("0".equals(answer.optString("status_code"))) {
            synchronized (this) {
                orders.remove(call.body.optString("orderid"));
            }
        }
        return answer;
    }

    /** The total of a build-your-own pack priced on byop.json's slabs (each part at its pack or combo rate, tax on top), or -1. */
    private static long byopTotal(Call call) throws Exception {
        JSONObject slabs = call.state.data("byop.json");
        double sum = 0;
        for (String part : new String[] {"data", "onnet", "offnet"}) {
            int amount = call.body.optInt(part);
            double price = call.body.optDouble(part + "price", 0);
            JSONObject plan = slabs.getJSONObject(part);
            String slab = null;
            for (String name : plan.getString("slabs").split(",")) {
                if (java.util.Arrays.asList(plan.getString(name).split(",")).contains(String.valueOf(amount))) slab = name;
            }
            if (slab == null || Math.abs(price - amount * plan.getJSONObject("packallowenceprice").getDouble(slab)) > 0.01
                    && Math.abs(price - amount * plan.getJSONObject("comboallowenceprice").getDouble(slab)) > 0.01) {
                return -1;
            }
            sum += price;
        }
        long total = (long) Math.ceil(sum + slabs.optInt("currenttax") * sum / 100);
        return total == call.body.optLong("totalamount") ? total : -1;
    }

    /** Charges the payer's main balance the total and gives the holder the built pack; the 4012 answer when it is short, else null. */
    static JSONObject chargeBuilt(Call call, Account payer, Account holder, long total, String days, String remark) throws Exception {
        String name = "Build your own pack";
        synchronized (payer) {
            if (payer.balance < total) {
                return Call.status("4012", "Your main balance (" + payer.balance + " Ks) is not enough to buy " + name + " (" + total + " Ks).");
            }
            payer.balance -= total;
            holder.dataMb += call.body.optInt("data");
            holder.voiceMin += call.body.optInt("onnet") + call.body.optInt("offnet");
            holder.packs.add(new JSONObject().put("packid", BYOP).put("packtype", "data").put("title", name)
                    .put("dispamount", call.body.optInt("data") + " MB").put("validity", days + " days"));
            payer.record("pack", "Bought " + name + remark, -total);
        }
        return null;
    }

    /** A build-your-own pack for a linked number (encrypted with the token), paid from the caller's main balance. */
    private static JSONObject buySubAccountByop(Call call) throws Exception {
        Account account = call.account();
        if (account == null) return Call.sessionExpired();
        long total = byopTotal(call);
        if (total < 0) return Call.status("1", "This pack's price has changed, please build it again");
        Account holder = call.state.account(call.decryptWithToken(call.body.optString("subaccno")));
        String name = "Build your own pack";
        JSONObject refused = chargeBuilt(call, account, holder, total, "30", " for " + holder.msisdn);
        if (refused != null) return refused;
        return Call.ok("You have bought " + name + " for " + holder.msisdn + ": " + call.body.optInt("data") + " MB, "
                + call.body.optInt("onnet") + " on-net and " + call.body.optInt("offnet") + " off-net minutes for 30 days.");
    }

    /** Charges the main balance a build-your-own pack of an open order once, priced on byop.json's slabs. */
    private JSONObject buyByop(Call call) throws Exception {
        Account account = call.account();
        if (account == null) return Call.sessionExpired();
        String order = call.body.optString("orderid");
        synchronized (this) {
            if (!BYOP.equals(orders.get(order))) return Call.status("1", "This order is not open");
        }
        long total = byopTotal(call);
        if (total < 0) return Call.status("1", "This pack's price has changed, please build it again");
        String name = "Build your own pack";
        Account holder;
        synchronized (this) {
            holder = recipients.containsKey(order) ? call.state.account(recipients.get(order)) : account;
        }
        JSONObject refused = chargeBuilt(call, account, holder, total, "30", "");
        if (refused != null) return refused;
        synchronized (this) {
            orders.remove(order);
        }
        String done = "You have bought " + name + ": " + call.body.optInt("data") + " MB, " + call.body.optInt("onnet")
                + " on-net and " + call.body.optInt("offnet") + " off-net minutes for 30 days.";
        return Call.ok(done).put("receipt", new JSONObject().put("status", "0").put("title", name).put("subtitle", done)
                .put("data", new org.json.JSONArray().put(new JSONObject().put("name", "Amount").put("value", total + " Ks"))
                        .put(new JSONObject().put("name", "Main balance").put("value", account.balance + " Ks"))));
    }
}
