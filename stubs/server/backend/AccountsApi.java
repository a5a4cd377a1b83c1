// Part of the backend stand-in (see BackendServer): linked sub-accounts (subaccounts/sendOtp, validateotp,
// managesubaccount get/add/update/remove, as AddAccountDialog, VerifyMobileOTPDialog, Pelnora and the
// numbers pages send them) and the end of a session (Authentication/Apilogout, Pelnora.sendLogout; an unknown token is refused).
// A number is added only with the transaction whose OTP, sent to that number, was verified.
package backend;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

final class AccountsApi {

    /** transaction id -> the number its OTP went to; verified holds the transactions whose code matched. */
    private static final Map<String, String> pending = new HashMap<>();
    private static final Set<String> verified = new HashSet<>();

    private AccountsApi() {
    }

    static void register(BackendServer server) {
        server.register("subaccounts/sendOtp", AccountsApi::sendOtp);
        server.register("subaccounts/validateotp", AccountsApi::validateOtp);
        server.register("subaccounts/managesubaccount", AccountsApi::manage);
        server.register("Authentication/Apilogout", AccountsApi::logout);
    }

    private static JSONObject sendOtp(Call call) throws Exception {
        Account account = call.account();
        if (account == null) return Call.sessionExpired();
        String number = BackendState.normalize(call.decryptWithToken(call.body.optString("mobileno")));
        if (number.length() < 7 || number.length() > 10) return Call.status("1", "Please enter a valid mobile number");
        if (number.equals(account.msisdn) || find(account, number) != null) {
            return Call.status("1", "This number is already linked to your account");
        }
        String transid = call.state.sendOtp(number);
        synchronized (pending) {
            pending.put(transid, number);
        }
        return Call.ok("An OTP has been sent to " + number).put("otp_trans_id", transid)
                .put("otp_heading", "Verify the number").put("otp_txt", "Enter the OTP sent to " + number)
                .put("otp_btn_txt", "Verify").put("resend_btn_txt", "Resend OTP");
    }

    private static JSONObject validateOtp(Call call) throws Exception {
        if (call.account() == null) return Call.sessionExpired();
        String transid = call.body.optString("otp_trans_id");
        String number;
        synchronized (pending) {
            number = pending.get(transid);
        }
        String result = number == null ? "1009" : call.state.checkOtp(transid, number, call.decryptWithToken(call.body.optString("otp")));
        if ("1012".equals(result)) return Call.status(result, "The OTP you entered is incorrect");
        if (!"0".equals(result)) return Call.status(result, "The OTP has expired, please request a new OTP");
        synchronized (pending) {
            verified.add(transid);
        }
        return Call.ok("Number verified").put("otp_trans_id", transid);
    }

    private static JSONObject manage(Call call) throws Exception {
        Account account = call.account();
        if (account == null) return Call.sessionExpired();
        JSONObject sub = call.body.optJSONObject("subaccount");
        String type = call.body.optString("reqtype");
        String number = sub == null || sub.optString("mobileno").isEmpty() ? ""
                : BackendState.normalize(call.decryptWithToken(sub.optString("mobileno")));
        String desc = "Success";
        synchronized (account) {
            if ("add".equals(type)) {
                boolean ok;
                synchronized (pending) {
                    ok = number.equals(pending.get(sub.optString("transid"))) && verified.remove(sub.optString("transid"));
                }
                if (!ok) return Call.status("1", "Please verify the number with its OTP first");
                account.subAccounts.add(new JSONObject().put("mobileno", number).put("name", sub.optString("name"))
                        .put("type", sub.optString("type", "prepaid")));
                desc = "The number has been added";
            } else if ("update".equals(type) || "remove".equals(type)) {
                JSONObject found = find(account, number);
                if (found == null) return Call.status("1", "This number is not linked to your account");
                if ("remove".equals(type)) account.subAccounts.remove(found);
                else found.put("name", sub.optString("name"));
                desc = "remove".equals(type) ? "The number has been removed" : "The number has been updated";
            } else if (!"get".equals(type)) {
                return Call.status("1", "Unknown request type");
            }
            JSONArray list = new JSONArray();
            for (JSONObject item : account.subAccounts) {
                JSONObject listed = new JSONObject(item.toString()).put("displayname", "prepaid".equals(item.optString("type")) ? "Prepaid" : "Broadband");
                if (!"prepaid".equals(item.optString("type")) && call.state.hasAccount(item.optString("mobileno"))
                        && call.state.account(item.optString("mobileno")).supernetMini) listed.put("type", "supernetmini"); // the line's kind, as the operator knows it
                list.put(listed);
            }
            return Call.ok(desc).put("subaccounts", list).put("pagetitle", "Manage numbers")
                    .put("buttontxt", list.length() == 0 ? "Add number" : "Manage numbers");
        }
    }

    static JSONObject find(Account account, String number) {
        for (JSONObject item : account.subAccounts) {
            if (item.optString("mobileno").equals(number)) return item;
        }
        return null;
    }

    private static JSONObject logout(Call call) throws Exception {
        if (call.account() == null) return Call.sessionExpired();
        call.state.logout(call.header("X-IMI-OAUTH"));
        return Call.ok("You have been logged out");
    }
}
