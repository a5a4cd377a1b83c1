// Part of the backend stand-in (see BackendServer): the M-Pitesan wallet's send money, as app.network.RequestSender
// sends it: Authentication/checkuser (is the receiver a wallet user, under which name), wallet/GetSendMoneyConfig
// (amount limits, reasons, notes of wallet.json), wallet/SendMoney (starts a transfer: its service charge and
// transaction id) and wallet/ConfirmSendMoney (the transfer, checked against the sender's M-Pitesan PIN: amount
// and charge leave the sender's wallet, the amount reaches the receiver's; for a number of no wallet user of wallet.json
// it waits for the receiver to collect it, as the config's note says: the transfer is pending). Numbers and PIN travel encrypted
// with the caller's token. The cash-in of a scanned agent QR (CashInFragmentNew): Wallet/GetCashInDenominations answers
// wallet.json's "cashin" amounts and limits, ScanQR/CashinRequest moves the amount from that agent's wallet to the caller's.
// The top-up screen's M-Pitesan top-up (MPitesanTopupDialog, TopUpNative): MPitesan/GetServiceFeeonTrans answers the fee
// (wallet.json's charge_percent) and a transaction id, topup/mpitesanrecharge tops the number up from the wallet named,
// checked against that wallet's M-Pitesan PIN; these fields travel encrypted with Rc4Codec(evenChars(token)).
package backend;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.core.Rc4Codec;

final class WalletApi {

    /** Started transfers by transaction id: sender, receiver, amount, charge. */
    private final Map<String, String[]> pending = new HashMap<>();

    /** Top-ups by transaction id: wallet number, number topped up, amount, fee. */
    private final Map<String, String[]> topUps = new HashMap<>();

    private WalletApi() {
    }

    static void register(BackendServer server) {
        WalletApi api = new WalletApi();
        server.register("Authentication/checkuser", WalletApi::checkUser);
        server.register("wallet/GetSendMoneyConfig", call -> call.account() == null ? Call.sessionExpired()
                : new JSONObject(call.state.data("wallet.json").getJSONObject("config").toString()).put("status_code", "0"));
        server.register("wallet/SendMoney", api::start);
        server.register("wallet/ConfirmSendMoney", api::confirm);
        server.register("Wallet/GetCashInDenominations", call -> call.account() == null ? Call.sessionExpired()
                : new JSONObject(call.state.data("wallet.json").getJSONObject("cashin").toString()).put("status_code", "0"));
        server.register("ScanQR/CashinRequest", WalletApi::cashIn);
        server.register("MPitesan/GetServiceFeeonTrans", api::topUpFee);
        server.register("topup/mpitesanrecharge", api::topUp);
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
        boolean pendingCollection = call.state.data("wallet.json").getJSONObject("users").optString(transfer[1]).isEmpty();
        synchronized (call.state) {
            if (sender.wallet < total) return Call.status("1", "Your wallet balance is not enough for this transfer");
            sender.wallet -= total;
            if (!pendingCollection) receiver.wallet += amount;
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
        return Call.ok((pendingCollection ? "Your " + amount + " Ks waits for " : "You have sent " + amount + " Ks to ") + receiver.fullNumber())
                .put("txnstatus", pendingCollection ? "2" : "0").put("totalamount", String.valueOf(total)).put("data", rows);
    }

    /** A cash-in the caller asks of the agent whose QR it scanned ("mobileno", "agentname"), within wallet.json's limits. */
    private static JSONObject cashIn(Call call) throws Exception {
        Account customer = call.account();
        if (customer == null) return Call.sessionExpired();
        JSONObject limits = call.state.data("wallet.json").getJSONObject("cashin");
        String digits = call.decryptWithToken(call.body.optString("amount")).replaceAll("[^0-9]", "");
        long amount = digits.isEmpty() ? 0 : Long.parseLong(digits);
        if (amount < limits.getLong("minvalue") || amount > limits.getLong("maxvalue")) {
            return Call.status("1", "You can cash in " + limits.getLong("minvalue") + " to " + limits.getLong("maxvalue") + " Ks");
        }
        Account agent = call.state.account(call.decryptWithToken(call.body.optString("mobileno")));
        String name = call.body.optString("agentname");
        synchronized (call.state) {
            if (agent.wallet < amount) return Call.status("1", name + " cannot cash in " + amount + " Ks now");
            agent.wallet -= amount;
            customer.wallet += amount;
        }
        customer.record("cashin", "Cash in from " + name, amount);
        return Call.ok("Successful").put("title", "Cash in " + amount + " Ks").put("shortdesc", "From " + name + " (" + agent.fullNumber() + ")")
                .put("validity", "").put("data", new JSONArray().put(new JSONObject().put("name", "Amount").put("value", amount + " Ks"))
                        .put(new JSONObject().put("name", "M-Pitesan balance").put("value", customer.wallet + " Ks")));
    }

    private JSONObject topUpFee(Call call) throws Exception {
        if (call.account() == null) return Call.sessionExpired();
        Rc4Codec codec = call.evenKey();
        String wallet = BackendState.normalize(codec.decrypt(call.body.optString("mpitesanmob")));
        if (wallet.isEmpty()) return Call.status("1", "Please enter your M-Pitesan number");
        String digits = codec.decrypt(call.body.optString("amount")).replaceAll("[^0-9]", "");
        long amount = digits.isEmpty() ? 0 : Long.parseLong(digits);
        if (amount <= 0) return Call.status("1", "Please enter a valid amount");
        long fee = amount * call.state.data("wallet.json").getJSONObject("config").getLong("charge_percent") / 100;
        String transId = Long.toString(System.nanoTime(), 36);
        synchronized (topUps) {
            topUps.put(transId, new String[] {wallet, BackendState.normalize(codec.decrypt(call.body.optString("receiverid"))),
                    String.valueOf(amount), String.valueOf(fee)});
        }
        return Call.ok("Success").put("transid", transId).put("servicecharge", codec.encrypt(fee + " Ks"));
    }

    private JSONObject topUp(Call call) throws Exception {
        if (call.account() == null) return Call.sessionExpired();
        Rc4Codec codec = call.evenKey();
        String[] topUp;
        synchronized (topUps) {
            topUp = topUps.get(call.body.optString("transid"));
        }
        if (topUp == null || !topUp[0].equals(BackendState.normalize(codec.decrypt(call.body.optString("mpitesanmob"))))) {
            return Call.status("1", "This transaction is not valid");
        }
        Account wallet = call.state.account(topUp[0]);
        if (wallet.mpin.isEmpty() || !wallet.mpin.equals(codec.decrypt(call.body.optString("mpin")))) {
            return Call.status("1", "The M-Pitesan PIN you entered is incorrect");
        }
        long amount = Long.parseLong(topUp[2]);
        long total = amount + Long.parseLong(topUp[3]);
        Account receiver = call.state.account(topUp[1]);
        synchronized (call.state) {
            if (wallet.wallet < total) return Call.status("1", "Your M-Pitesan balance is not enough for this top-up");
            wallet.wallet -= total;
            receiver.balance += amount;
        }
        synchronized (topUps) {
            topUps.remove(call.body.optString("transid"));
        }
        receiver.record("topup", "M-Pitesan top-up " + amount + " Ks", amount);
        return Call.ok("Your top-up of " + amount + " Ks to " + receiver.fullNumber() + " is successful");
    }
}
