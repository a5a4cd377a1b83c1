// Part of the backend stand-in (see BackendServer): balance transfer by OTP. Transactions/TransFee (the fee
// and amount limits BalanceTransferDialog shows and checks) and SendOtaCredit/SendCredit (ApiRequests.sendCredit:
// the code the subscriber's "sendotp" of type baltrans sent, the recipient and the amount, both encrypted
// with the caller's token; the transfer screens send neither OTP nor encryption). The amount and the fee leave the sender's balance and the amount reaches the
// recipient's.
package backend;

import org.json.JSONObject;

final class TransferApi {

    private static final long FEE = 50;
    private static final long MIN_AMOUNT = 500;
    private static final long MAX_AMOUNT = 10000;

    private TransferApi() {
    }

    static void register(BackendServer server) {
        server.register("Transactions/TransFee", TransferApi::fee);
        server.register("SendOtaCredit/SendCredit", TransferApi::sendCredit);
    }

    private static JSONObject fee(Call call) throws Exception {
        if (call.account() == null) return Call.sessionExpired();
        return Call.ok("Success")
                .put("price", "Transfer fee " + FEE + " Ks")
                .put("minamount", MIN_AMOUNT)
                .put("maxamount", MAX_AMOUNT);
    }

    private static JSONObject sendCredit(Call call) throws Exception {
        Account sender = call.account();
        if (sender == null) return Call.sessionExpired();
        // The transfer screens (BalanceTransfer, EmergencyService) send no OTP and the number in clear.
        boolean direct = !call.body.has("otp");
        String result = direct ? "0" : call.state.checkOtpOf(sender.msisdn, call.decryptWithToken(call.body.optString("otp")));
        if (!"0".equals(result)) {
            return Call.status(result, "1012".equals(result) ? "The OTP you entered is incorrect"
                    : "The OTP has expired, please request a new OTP").put("resptype", "OTP");
        }
        String number = call.body.optString("tomsisdn");
        String to = BackendState.normalize(direct ? number : call.decryptWithToken(number));
        long amount;
        try {
            amount = Long.parseLong(call.body.optString("credits").replaceAll("[ ,]", ""));
        } catch (NumberFormatException e) {
            return Call.status("1", "Please enter a valid amount");
        }
        if (amount < MIN_AMOUNT || amount > MAX_AMOUNT) {
            return Call.status("1", "You can transfer " + MIN_AMOUNT + " to " + MAX_AMOUNT + " Ks");
        }
        if (to.equals(sender.msisdn)) return Call.status("1", "You cannot transfer balance to your own number");
        Account recipient = call.state.account(to);
        synchronized (call.state) {
            if (sender.balance < amount + FEE) {
                return Call.status("4012", "Your balance is not enough for this transfer. Please top up.")
                        .put("title", "Insufficient balance");
            }
            sender.balance -= amount + FEE;
            recipient.balance += amount;
        }
        sender.record("baltrans", "Balance transfer to " + to, -(amount + FEE));
        recipient.record("baltrans", "Balance transfer from " + sender.msisdn, amount);
        return Call.ok("You have transferred " + amount + " Ks to " + recipient.fullNumber()
                + ". Your balance is " + sender.balance + " Ks.").put("title", "Transfer successful");
    }
}
