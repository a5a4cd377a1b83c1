// Part of the backend stand-in (see BackendServer): a linked broadband (supernet) account as ManageAccountsFragment asks
// for it: its balance and the date its packs run to (supernet/SuperNetBalance), its active packs (SuperNetActivePacks) and
// its packs page on the broadband portal (getsuperneturl: https://broadband.example/supernet/packs?no=<number>, a page of
// its balance and active packs that this stand-in serves). The account is the stand-in's account of that number; a number
// not linked to the caller is refused. A locked line (Account.supernetLocked) answers its packs with the lock and the
// lock's texts of supernet.json; subaccounts/SubAccUnlockGuide answers the steps of its unlock guide. A mini line
// (Account.supernetMini) also answers its data left of what its packs gave.
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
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
        server.register("supernet/getsuperneturl", SupernetApi::url);
        server.register("subaccounts/SubAccUnlockGuide", call -> Call.ok("Success").put("steps", call.state.data("supernet.json").getJSONArray("unlockguide")));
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
            JSONObject answer = Call.ok("Success").put("cumilative_balance", new JSONObject()
                            .put("amount", String.format(Locale.US, "%,d Ks", broadband.balance)))
                    .put("expdate", last < 0 ? "null" : ends(last));
            // a mini line's data: what is left of what its packs gave (BalanceAdapter's bar reads plain numbers)
            return !broadband.supernetMini ? answer : answer.put("databalance", new JSONObject().put("dispamount", String.valueOf(broadband.dataMb))
                    .put("measure", "MB").put("dispinitamt", String.valueOf(HomeApi.bought(broadband, "MB", broadband.dataMb))).put("initmeasure", "MB"));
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
            if (broadband.supernetLocked) {
                return Call.ok("Success").put("offers", offers).put("lockstatus", "1")
                        .put("lockinfo", call.state.data("supernet.json").getJSONObject("lockinfo"));
            }
        }
        return Call.ok("Success").put("offers", offers).put("lockstatus", "0");
    }

    private static JSONObject url(Call call) throws Exception {
        if (call.account() == null) return Call.sessionExpired();
        Account broadband = linked(call);
        if (broadband == null) return Call.status("1", "This number is not linked to your account");
        return Call.ok("Success").put("url", "https://broadband.example/supernet/packs?no=" + broadband.msisdn);
    }

    /** The portal's packs page of the number the query names: its balance and each active pack with the day it ends. */
    static void page(BackendState state, HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        String number = BackendState.normalize(query == null ? "" : query.replaceFirst("^no=", ""));
        StringBuilder page = new StringBuilder("<html><body>");
        try {
            if (state.hasAccount(number)) {
                Account broadband = state.account(number);
                synchronized (broadband) {
                    page.append("<h1>Broadband ").append(number).append("</h1><p>Balance: ")
                            .append(String.format(Locale.US, "%,d Ks", broadband.balance)).append("</p><ul>");
                    for (JSONObject pack : broadband.packs) {
                        page.append("<li>").append(pack.getString("title")).append(": expires ").append(ends(days(pack))).append("</li>");
                    }
                    page.append("</ul>");
                }
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
        byte[] bytes = page.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
