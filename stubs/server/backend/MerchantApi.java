// Part of the backend stand-in (see BackendServer): paying a merchant from a QR payment request (the
// wallet's MPitesan/getnotificationdetails and BillPay/BillPayment, and user/Getwalletbalance).
// A request of merchant.json is looked up by its transid; the payment, sent with its paymenttransid and
// the subscriber's M-Pitesan PIN (encrypted with the token), moves the amount from the M-Pitesan wallet to the merchant's
// (its mobileno) once and answers the receipt fields MerchantTransactionStatus shows; Getwalletbalance answers the wallet. A wrong PIN or a
// short wallet is refused. A scanned merchant's QR (topup.json's agent "scanned" holders of user type M) is paid with
// BillPay/MerchantPayment: the amount, the merchant's number and the M-Pitesan PIN come encrypted with the token; the
// amount moves from the payer's wallet to the merchant's, answered with the receipt's fields. Master/GetMCCCodeServiceCharges
// answers merchant.json's "mcc" fee slabs.
package backend;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

final class MerchantApi {

    /** The payment requests already paid. */
    private final Set<String> paid = new HashSet<>();

    private MerchantApi() {
    }

    static void register(BackendServer server) {
        MerchantApi api = new MerchantApi();
        server.register("MPitesan/getnotificationdetails", MerchantApi::details);
        server.register("BillPay/BillPayment", api::pay);
        server.register("user/Getwalletbalance", MerchantApi::balance);
        server.register("BillPay/MerchantPayment", MerchantApi::payMerchant);
        server.register("Master/GetMCCCodeServiceCharges", call -> Call.ok("").put("mccdata", call.state.data("merchant.json").getJSONArray("mcc")));
    }

    private static JSONObject request(Call call, String key, String value) throws Exception {
        return Call.first(call.state.data("merchant.json").getJSONArray("requests"), key, value);
    }

    private static JSONObject details(Call call) throws Exception {
        JSONObject request = request(call, "transid", call.body.optString("transid"));
        if (request == null) return Call.status("1", "This payment request was not found");
        JSONObject answer = Call.ok("");
        for (java.util.Iterator<String> fields = request.keys(); fields.hasNext(); ) {
            String field = fields.next();
            answer.put(field, request.get(field));
        }
        return answer;
    }

    private JSONObject pay(Call call) throws Exception {
        Account account = call.account();
        if (account == null) return Call.sessionExpired();
        JSONObject request = request(call, "paymenttransid", call.body.optString("transid"));
        if (request == null) return Call.status("1", "This payment request was not found");
        if (account.mpin.isEmpty() || !account.mpin.equals(call.decryptWithToken(call.body.optString("mpin")))) {
            return Call.status("1", "The PIN you entered is incorrect");
        }
        long amount = request.getLong("amount");
        synchronized (account) {
            if (paid.contains(request.getString("paymenttransid"))) return Call.status("1", "This request has already been paid");
            if (account.wallet < amount) return Call.status("1", "Your M-Pitesan balance is not enough for this payment");
            paid.add(request.getString("paymenttransid"));
            account.wallet -= amount;
            account.record("merchant", "Paid " + request.getString("receivername"), amount);
        }
        Account merchant = call.state.account(request.getString("mobileno"));
        synchronized (merchant) {
            merchant.wallet += amount;
        }
        return Call.ok("Payment successful").put("txnstatus", "0").put("tid", "TXN" + request.getString("paymenttransid"))
                .put("datetime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()))
                .put("receivermobileno", request.getString("mobileno")).put("sendermobileno", account.msisdn)
                .put("merchantid", request.getString("merchantid")).put("data", request.getJSONArray("data"));
    }

    private static JSONObject payMerchant(Call call) throws Exception {
        Account account = call.account();
        if (account == null) return Call.sessionExpired();
        String number = BackendState.normalize(call.decryptWithToken(call.body.optString("receiverid")));
        JSONObject merchant = null;
        JSONArray holders = call.state.data("topup.json").getJSONObject("agent").getJSONArray("scanned");
        for (int i = 0; i < holders.length(); i++) {
            JSONObject holder = holders.getJSONObject(i);
            if ("M".equals(holder.getString("usertype")) && BackendState.normalize(holder.getString("mobileno")).equals(number)) merchant = holder;
        }
        if (merchant == null) return Call.status("1", "This merchant was not found");
        if (account.mpin.isEmpty() || !account.mpin.equals(call.decryptWithToken(call.body.optString("mpin")))) {
            return Call.status("1", "The PIN you entered is incorrect");
        }
        String typed = call.decryptWithToken(call.body.optString("amount"));
        if (!typed.matches("[0-9]+") || Long.parseLong(typed) <= 0) return Call.status("1", "Please enter a valid amount");
        long amount = Long.parseLong(typed);
        Account payee = call.state.account(number);
        synchronized (account) {
            if (account.wallet < amount) return Call.status("1", "Your M-Pitesan balance is not enough for this payment");
            account.wallet -= amount;
            account.record("merchant", "Paid " + merchant.getString("name"), amount);
        }
        synchronized (payee) {
            payee.wallet += amount;
        }
        return Call.ok("Payment successful").put("txnstatus", "0").put("tid", "TXN" + System.currentTimeMillis())
                .put("datetime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()))
                .put("totalamount", call.encryptWithToken(typed))
                .put("data", new JSONArray().put(new JSONObject().put("name", "Merchant").put("value", merchant.getString("name")))
                        .put(new JSONObject().put("name", "Amount").put("value", amount + " Ks")));
    }

    private static JSONObject balance(Call call) throws Exception {
        Account account = call.account();
        if (account == null) return Call.sessionExpired();
        return Call.ok("").put("balance", String.valueOf(account.wallet));
    }
}
