// Part of the backend stand-in (see BackendServer): help and messages. The issue categories of the
// report form (Home/ticketcategories) and the subscriber's market division and township
// (Home/GetTownShipInfo), both from SupportFragment, from help.json; the operator's push
// notifications for the inbox (scanqr/getpushnotifications, ApiRequests.getMptPushNotifications),
// from help.json's "notifications", each pushed the given minutes before it is asked for; and
// removing one or all of them (PushNotifyAPIs notifications/remove, Inbox); a push's status, received (R) when it
// arrives or viewed (V) when tapped (PushNotifyAPIs notification/statusupdate), recorded in the history of the
// subscriber whose token it carries (X-IMI-TOKENID) as "push" "<transid> <status>". Tickets themselves go to
// DebugUserLog/Logsapi (HomeApi), which records them. A request of the make-a-request form
// (Customer/CustomerRequest) is recorded in the caller's history; one missing a field is refused.
package backend;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

final class HelpApi {

    /** Per subscriber, the transids of the notifications removed. */
    private final Map<String, Set<String>> removed = new HashMap<>();

    private HelpApi() {
    }

    static void register(BackendServer server) {
        HelpApi api = new HelpApi();
        server.register("Home/ticketcategories", HelpApi::categories);
        server.register("Home/GetTownShipInfo", HelpApi::township);
        server.register("scanqr/getpushnotifications", api::notifications);
        server.register("notifications/remove", api::remove);
        server.register("notification/statusupdate", HelpApi::pushStatus);
        server.register("Customer/CustomerRequest", HelpApi::customerRequest);
    }

    private static JSONObject categories(Call call) throws Exception {
        if (call.account() == null) return Call.sessionExpired();
        return Call.ok("Success").put("categories", call.state.data("help.json").getJSONArray("categories"));
    }

    private static JSONObject customerRequest(Call call) throws Exception {
        Account account = call.account();
        if (account == null) return Call.sessionExpired();
        for (String field : new String[]{"firstname", "lastname", "email", "selecttopic", "comments"}) {
            if (call.body.optString(field).trim().isEmpty()) return Call.status("1", "Please fill in every field of the request");
        }
        account.record("request", "Request (" + call.body.optString("selecttopic") + ") from " + call.body.optString("firstname")
                + " " + call.body.optString("lastname") + ", " + call.body.optString("email") + ": " + call.body.optString("comments"), 0);
        return Call.ok("Your request has been received");
    }

    private static JSONObject pushStatus(Call call) throws Exception {
        Account account = call.state.accountForToken(call.header("X-IMI-TOKENID"));
        if (account == null) return Call.sessionExpired();
        if (call.body.optString("transid").isEmpty() || !call.body.optString("status").matches("[RV]")) return Call.status("1", "Unknown status");
        account.record("push", call.body.optString("transid") + " " + call.body.optString("status"), 0);
        return Call.ok("Success");
    }

    private static JSONObject township(Call call) throws Exception {
        if (call.account() == null) return Call.sessionExpired();
        JSONObject township = call.state.data("help.json").getJSONObject("township");
        return Call.ok("Success").put("mktdivision", township.optString("division")).put("mkttownship", township.optString("township"));
    }

    /** The number arrives encrypted with oddChars(oauth token); it must be the caller's own. */
    private JSONObject notifications(Call call) throws Exception {
        Account account = call.account();
        if (account == null) return Call.sessionExpired();
        if (!BackendState.normalize(call.decryptWithToken(call.body.optString("mobileno"))).equals(account.msisdn)) {
            return Call.status("1", "Not your number");
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        long now = System.currentTimeMillis();
        JSONArray all = call.state.data("help.json").getJSONArray("notifications");
        JSONArray data = new JSONArray();
        synchronized (removed) {
            Set<String> gone = removed.getOrDefault(account.msisdn, new HashSet<>());
            for (int i = 0; i < all.length(); i++) {
                JSONObject item = new JSONObject(all.getJSONObject(i).toString());
                if (gone.contains(item.optString("transid"))) continue;
                item.put("pushtime", format.format(new Date(now - item.getLong("minutes_ago") * 60_000L)));
                item.put("servertime", format.format(new Date(now)));
                item.remove("minutes_ago");
                data.put(item);
            }
        }
        return Call.ok(data.length() == 0 ? "No notifications" : "Success").put("data", data);
    }

    /** {"msisdn", "transid"}: the one notification, or "all" of them. */
    private JSONObject remove(Call call) throws Exception {
        Account account = call.account();
        if (account == null) return Call.sessionExpired();
        String transid = call.body.optString("transid");
        JSONArray all = call.state.data("help.json").getJSONArray("notifications");
        synchronized (removed) {
            Set<String> gone = removed.computeIfAbsent(account.msisdn, k -> new HashSet<>());
            for (int i = 0; i < all.length(); i++) {
                String id = all.getJSONObject(i).optString("transid");
                if ("all".equals(transid) || id.equals(transid)) gone.add(id);
            }
        }
        account.record("notification", "removed " + transid, 0);
        return new JSONObject().put("status", "0").put("status_desc", "Removed");
    }
}
