// Part of the backend stand-in (see BackendServer): refer a friend. Invitefriend takes the contacts the
// invite screen sends ({"data": [{"name", "msisdn"}], "refercode", "referURL", "transid"}) and records
// one invite per contact in the caller's history; a request with no contact, or a transid already
// used, is refused. RefereeCode answers the caller's code and the share texts per channel, howitworks
// the steps, getshorturl a link carrying the code, Sharenotify and tnclogs (terms accepted) are recorded;
// Rewards lists the caller's invited friends, PAGE rows a page. Moausercheck answers which of the contacts'
// numbers the invite screen may list ("msisdns" as sent): those that are subscribers, i.e. hold an account here.
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

final class ReferralApi {

    private static final int PAGE = 5;
    private static final Set<String> transactions = new HashSet<>();
    private static final Map<Account, List<JSONObject>> rewards = new WeakHashMap<>();

    private ReferralApi() {
    }

    static void register(BackendServer server) {
        server.register("Referral/Invitefriend", ReferralApi::invite);
        server.register("Referral/RefereeCode", ReferralApi::code);
        server.register("Referral/howitworks", call -> Call.ok("Success").put("data", new JSONArray()
                .put(step("Share your code", "Send your referral link to a friend"))
                .put(step("Your friend joins", "Your friend installs the app with your code"))
                .put(step("Both earn", "You both get reward points"))));
        server.register("Referral/getshorturl", call -> Call.ok("Success").put("shortlink",
                "https://pelnora.page.link/r/" + call.body.optString("refcode") + "?c=" + call.body.optString("channel")));
        server.register("Referral/Sharenotify", call -> note(call, "share", "Share " + call.body.optString("type")));
        server.register("DebugUserLog/tnclogs", call -> note(call, "terms", "Terms " + call.body.optString("reqfrom")
                + " accepted " + call.body.optString("accepted")));
        server.register("Referral/Rewards", ReferralApi::rewards);
        server.register("Referral/Moausercheck", ReferralApi::subscribers);
    }

    private static JSONObject step(String title, String desc) throws Exception {
        return new JSONObject().put("title", title).put("desc", desc).put("image", "");
    }

    private static JSONObject note(Call call, String type, String text) throws Exception {
        Account account = call.account();
        if (account == null) return Call.sessionExpired();
        account.record(type, text, 0);
        return Call.ok("Success");
    }

    private static JSONObject code(Call call) throws Exception {
        Account account = call.account();
        if (account == null) return Call.sessionExpired();
        JSONObject answer = Call.ok("Success").put("code", "REF" + account.msisdn);
        for (String channel : new String[]{"viber", "whatsapp", "sms", "facebook", "messanger"}) {
            answer.put(channel, new JSONObject().put("title", "Join me").put("image", "")
                    .put("desc", "Use my code REF" + account.msisdn + " and we both earn points"));
        }
        return answer;
    }

    private static JSONObject rewards(Call call) throws Exception {
        Account account = call.account();
        if (account == null) return Call.sessionExpired();
        List<JSONObject> all;
        synchronized (rewards) {
            all = new ArrayList<>(rewards.getOrDefault(account, new ArrayList<>()));
        }
        int page = Math.max(1, call.body.optInt("pageno", 1));
        JSONArray data = new JSONArray();
        for (int i = (page - 1) * PAGE; i < Math.min(all.size(), page * PAGE); i++) data.put(all.get(i));
        return Call.ok("Success").put("data", data).put("current_page", page)
                .put("next_page", String.valueOf(all.size() > page * PAGE));
    }

    private static JSONObject subscribers(Call call) throws Exception {
        if (call.account() == null) return Call.sessionExpired();
        JSONArray sent = call.body.optJSONArray("msisdns");
        JSONArray found = new JSONArray();
        for (int i = 0; sent != null && i < sent.length(); i++) {
            if (call.state.hasAccount(sent.getString(i))) found.put(sent.getString(i));
        }
        String refresh = new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date(System.currentTimeMillis() + 7 * 86_400_000L));
        return Call.ok("Success").put("msisdns", found).put("refreshdate", refresh);
    }

    private static JSONObject invite(Call call) throws Exception {
        Account account = call.account();
        if (account == null) return Call.sessionExpired();
        JSONArray contacts = call.body.optJSONArray("data");
        if (contacts == null || contacts.length() == 0) return Call.status("1", "Select at least one contact to invite");
        synchronized (transactions) {
            if (!transactions.add(call.body.optString("transid"))) return Call.status("1", "This invitation was already sent");
        }
        for (int i = 0; i < contacts.length(); i++) {
            JSONObject contact = contacts.getJSONObject(i);
            account.record("invite", "Invite " + contact.optString("msisdn") + " " + contact.optString("name")
                    + " code " + call.body.optString("refercode"), 0);
            synchronized (rewards) {
                rewards.computeIfAbsent(account, k -> new ArrayList<>()).add(new JSONObject()
                        .put("bpartymsisdn", contact.optString("msisdn")).put("points", "0").put("event", "Invited"));
            }
        }
        return Call.ok("Success").put("headertitle", "Invite a friend").put("title", "Invitation sent")
                .put("msg", contacts.length() == 1 ? "Your friend gets your invitation by SMS."
                        : "Your " + contacts.length() + " friends get your invitation by SMS.");
    }
}
