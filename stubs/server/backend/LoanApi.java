// Part of the backend stand-in (see BackendServer): loans, the emergency credit of EmergencyService and the
// KyoThone loans of LoanFragment, from loans.json. Loan/GetCustomLoans lists the emergency credits and
// Loan/CustomloanActivation grants one (its loantype and offerid); loan/geteligibleloans lists the loans with
// a transid and loan/activateloan grants one of that list (its transid once). A granted loan's amount is added
// to the balance and recorded, and is owed with its fee (Account.loanOwed) until top-ups repay it: while one is owed,
// no other is granted: geteligibleloans then answers the loans as not eligible, with the amount owed and a link to top up.
package backend;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

final class LoanApi {

    /** The transids geteligibleloans issued and activateloan has not used yet. */
    private final Set<String> openTransIds = new HashSet<>();

    private LoanApi() {
    }

    static void register(BackendServer server) {
        LoanApi api = new LoanApi();
        server.register("Loan/GetCustomLoans", api::customLoans);
        server.register("Loan/CustomloanActivation", api::activateCustomLoan);
        server.register("loan/geteligibleloans", api::eligibleLoans);
        server.register("loan/activateloan", api::activateLoan);
    }

    private JSONObject customLoans(Call call) throws Exception {
        if (call.account() == null) return Call.sessionExpired();
        return Call.ok("Success").put("getcustomloanlist", call.state.data("loans.json").getJSONArray("custom"));
    }

    private JSONObject activateCustomLoan(Call call) throws Exception {
        Account account = call.account();
        if (account == null) return Call.sessionExpired();
        JSONObject offer = find(call, "custom", call.body.optString("offerid"));
        if (offer == null || !offer.optString("loantype").equals(call.body.optString("loantype"))) {
            return Call.status("1", "This offer is not available");
        }
        return grant(account, offer.getLong("amount"), offer.getLong("servicefee"), offer.optString("loanname"));
    }

    private JSONObject eligibleLoans(Call call) throws Exception {
        Account account = call.account();
        if (account == null) return Call.sessionExpired();
        synchronized (account) {
            if (account.loanOwed > 0) {
                return Call.status("2", "You owe " + account.loanOwed + " Ks. Repay it with a top-up to take a new loan.")
                        .put("status_title", "Loan outstanding").put("btntext", "Top up").put("redirecturl", "ALL##REDIRECT##TOPUP")
                        .put("loanlist", call.state.data("loans.json").getJSONArray("eligible"));
            }
        }
        String transId = UUID.randomUUID().toString();
        synchronized (openTransIds) {
            openTransIds.add(transId);
        }
        return Call.ok("Success").put("transid", transId).put("loanlist", call.state.data("loans.json").getJSONArray("eligible"));
    }

    private JSONObject activateLoan(Call call) throws Exception {
        Account account = call.account();
        if (account == null) return Call.sessionExpired();
        synchronized (openTransIds) {
            if (!openTransIds.remove(call.body.optString("transid"))) {
                return Call.status("1", "Your request has expired, please try again").put("status_title", "Loan not granted");
            }
        }
        JSONObject offer = find(call, "eligible", call.body.optString("offerid"));
        if (offer == null) return Call.status("1", "This offer is not available").put("status_title", "Loan not granted");
        return grant(account, offer.getLong("loanamount"), offer.getLong("loanfee"), offer.optString("loanname"));
    }

    private JSONObject grant(Account account, long amount, long fee, String name) throws Exception {
        synchronized (account) {
            if (account.loanOwed > 0) {
                return Call.status("1", "You already have a loan of " + account.loanOwed + " Ks to repay")
                        .put("status_title", "Loan not granted");
            }
            account.loanOwed = amount + fee;
            account.balance += amount;
            account.record("loan", name, amount);
        }
        return Call.ok(name + " is added to your balance. Your balance is " + account.balance + " Ks.");
    }

    private static JSONObject find(Call call, String list, String offerId) throws Exception {
        return Call.first(call.state.data("loans.json").getJSONArray(list), "offerid", offerId);
    }
}
