// Part of the backend stand-in (see BackendServer): the M-Pitesan wallet's send money, as app.network.RequestSender
// sends it: Authentication/checkuser (is the receiver a wallet user, under which name), wallet/GetSendMoneyConfig
// (amount limits, reasons, notes of wallet.json), wallet/SendMoney (starts a transfer: its service charge and
// transaction id) and wallet/ConfirmSendMoney (the transfer, checked against the sender's M-Pitesan PIN: amount
// and charge leave the sender's wallet, the amount reaches the receiver's). Numbers and PIN travel encrypted
// with the caller's token.
package backend;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class WalletApi {

    /** Started transfers by transaction id: sender, receiver, amount, charge. */
    private final Map<String, String[]> pending = new HashMap<>();

    private WalletApi() {
    }

    static void register(BackendServer server) {
        WalletApi api = new WalletApi();
        server.register("Authentication/checkuser", WalletApi::checkUser);
        server.register("wallet/GetSendMoneyConfig", call -> call.account() == null ? Call.sessionExpired()
                : new JSONObject(call.state.data("wallet.json").getJSONObject("config").toString()).put("status_code", "0"));
        server.register("wallet/SendMoney", api::start);
        server.register("wallet/ConfirmSendMoney", api::confirm);
    }

    private static JSONObject checkUser(Call call) throws Exception {
        if (call.account() == null) return Call.sessionExpired();
        String number = BackendState.normalize(call.decryptWithToken(call.body.optString("msisdn")));
        String name = call.state.data("wallet.json").getJSONObject("users").optString(number);
        return Call.ok("Success").put("isreguser", name.isEmpty() ? "N" : "Y").put("name", name).put("imgurl", "");
    }

    private JSONObject start(Call call) throws Exception {
        Account sender = call.account();
        if (sender == null) return Call.sessionExpired();
        JSONObject config = call.state.data("wallet.json").getJSONObject("config");
        long amount;
        try {
            amount = Long.parseLong(call.decryptWithToken(call.body.optString("amount")));
        } catch (NumberFormatException e) {
            return Call.status("1", "Please enter a valid amount");
        }
        if (amount < config.getLong("minamt") || amount > config.getLong("maxamt")) {
            return Call.status("1", "You can send " + config.getLong("minamt") + " to " + config.getLong("maxamt") + " Ks");
        }
        String to = BackendState.normalize(call.decryptWithToken(call.body.optString("receiverid")));
        long charge = amount * config.getLong("charge_percent") / 100;
        String transId = Long.toString(System.nanoTime(), 36);
        synchronized (pending) {
            pending.put(transId, new String[] {sender.msisdn, to, String.valueOf(amount), String.valueOf(charge)});
        }
        return Call.ok("Success").put("transid", transId).put("servicecharge", String.valueOf(charge));
    }

    private JSONObject confirm(Call call) throws Exception {
        Account sender = call.account();
        if (sender == null) return Call.sessionExpired();
        String[] transfer;
        synchronized (pending) {
            transfer = pending.get(call.body.optString("transid"));
        }
        if (transfer == null || !transfer[0].equals(sender.msisdn)) return Call.status("1", "This transaction is not valid");
        if (sender.mpin.isEmpty() || !sender.mpin.equals(call.decryptWithToken(call.body.optString("mpin")))) {
            return Call.status("1", "The M-Pitesan PIN you entered is incorrect");
        }
        long amount = Long.parseLong(transfer[2]);
        long total = amount + Long.parseLong(transfer[3]);
        Account receiver = call.state.account(transfer[1]);
        synchronized (call.state) {
            if (sender.wallet < total) return Call.status("1", "Your wallet balance is not enough for this transfer");
            sender.wallet -= total;
            receiver.wallet += amount;
        }
        synchronized (pending) {
            pending.remove(call.body.optString("transid"));
        }
        sender.record("sendmoney", "Sent " + amount + " Ks to " + receiver.fullNumber(), -total);
        JSONArray rows = new JSONArray()
                .put(new JSONObject().put("name", "To").put("value", receiver.fullNumber()))
                .put(new JSONObject().put("name", "Amount").put("value", amount + " Ks"))
                .put(new JSONObject().put("name", "Service fee").put("value", transfer[3] + " Ks"))
                .put(new JSONObject().put("name", "Transaction ID").put("value", call.body.optString("transid")));
        return Call.ok("You have sent " + amount + " Ks to " + receiver.fullNumber())
                .put("txnstatus", "0").put("totalamount", String.valueOf(total)).put("data", rows);
    }
}
