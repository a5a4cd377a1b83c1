// Part of the backend stand-in (see BackendServer): a linked broadband (supernet) account as ManageAccountsFragment asks
// for it: its balance and the date its packs run to (supernet/SuperNetBalance) and its active packs (SuperNetActivePacks).
// The account is the stand-in's account of that number; a number not linked to the caller is refused.
package backend;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

final class SupernetApi {

    private SupernetApi() {
    }

    static void register(BackendServer server) {
        server.register("supernet/SuperNetBalance", SupernetApi::balance);
        server.register("supernet/SuperNetActivePacks", SupernetApi::packs);
    }

    /** The linked broadband account the request's subaccount names (its number encrypted with the token), or null. */
    private static Account linked(Call call) throws Exception {
        Account account = call.account();
        JSONObject sub = call.body.optJSONObject("subaccount");
        if (account == null || sub == null) return null;
        String number = BackendState.normalize(call.decryptWithToken(sub.optString("mobileno")));
        synchronized (account) {
            if (AccountsApi.find(account, number) == null) return null;
        }
        return call.state.account(number);
    }

    /** The day a pack of validity days ("30 days") ends: that many days from now. */
    private static String ends(long days) {
        return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date(System.currentTimeMillis() + days * 86_400_000L));
    }

    private static long days(JSONObject pack) {
        return Long.parseLong(pack.optString("validity", "0 days").split(" ")[0]);
    }

    private static JSONObject balance(Call call) throws Exception {
        if (call.account() == null) return Call.sessionExpired();
        Account broadband = linked(call);
        if (broadband == null) return Call.status("1", "This number is not linked to your account");
        synchronized (broadband) {
            long last = -1; // the longest pack's days; none: the app's "null" date
            for (JSONObject pack : broadband.packs) last = Math.max(last, days(pack));
            return Call.ok("Success").put("cumilative_balance", new JSONObject()
                            .put("amount", String.format(Locale.US, "%,d Ks", broadband.balance)))
                    .put("expdate", last < 0 ? "null" : ends(last));
        }
    }

    private static JSONObject packs(Call call) throws Exception {
        if (call.account() == null) return Call.sessionExpired();
        Account broadband = linked(call);
        if (broadband == null) return Call.status("1", "This number is not linked to your account");
        JSONArray offers = new JSONArray();
        synchronized (broadband) {
            for (JSONObject pack : broadband.packs) {
                offers.put(new JSONObject().put("offerName", pack.getString("title")).put("expireDate", ends(days(pack))));
            }
        }
        return Call.ok("Success").put("offers", offers).put("lockstatus", "0");
    }
}
