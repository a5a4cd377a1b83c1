// Part of the backend stand-in (see BackendServer): the fun zone. games/GetPlayTabs lists the fun zone's
// tabs of funzone.json (PelnoraPlayHybrid); the name tones (NameTone, ReplaceTones): a search by name,
// the caller's tones (his history's "tone" entries, at most "maxtones"; MySongsCount answers a
// redirectUrl to the replace screen when they are full), buying one from the main balance and replacing one.
package backend;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

final class FunApi {

    private FunApi() {
    }

    static void register(BackendServer server) {
        server.register("games/GetPlayTabs", call -> Call.ok("Success")
                .put("play_tabs", call.state.data("funzone.json").getJSONArray("play_tabs"))
                .put("offline_dwns", call.state.data("funzone.json").getJSONArray("offline_dwns")));
        server.register("Customer/GetNameTunes", FunApi::search);
        server.register("RBT/MySongsCount", FunApi::count);
        server.register("RBT/BuyRbtTone", FunApi::buy);
        server.register("RBT/GetRbtMySongs", FunApi::mySongs);
        server.register("Customer/ReplaceTone", FunApi::replace);
    }

    private static JSONObject search(Call call) throws Exception {
        String key = call.body.optString("searchkey").toLowerCase(Locale.ROOT);
        JSONArray found = new JSONArray();
        JSONArray tones = call.state.data("funzone.json").getJSONArray("nametones");
        for (int i = 0; i < tones.length(); i++) {
            if (tones.getJSONObject(i).getString("title").toLowerCase(Locale.ROOT).contains(key)) found.put(tones.getJSONObject(i));
        }
        return Call.ok("Success").put("contents", found);
    }

    private static JSONObject tone(Call call, String cid) throws Exception {
        return Call.first(call.state.data("funzone.json").getJSONArray("nametones"), "cid", cid);
    }

    /** The caller's tones: his history's "tone" entries, whose desc is the tone's cid. */
    private static JSONArray mine(Call call, Account account) throws Exception {
        JSONArray mine = new JSONArray();
        for (JSONObject entry : account.history) {
            if ("tone".equals(entry.optString("type"))) mine.put(tone(call, entry.getString("desc")));
        }
        return mine;
    }

    private static JSONObject count(Call call) throws Exception {
        Account account = call.account();
        if (account == null) return Call.sessionExpired();
        boolean full = mine(call, account).length() >= call.state.data("funzone.json").getInt("maxtones");
        return new JSONObject().put("xml", Call.ok("Success").put("redirectUrl", full ? "replacetone" : ""));
    }

    private static JSONObject buy(Call call) throws Exception {
        Account account = call.account();
        if (account == null) return Call.sessionExpired();
        JSONObject tone = tone(call, call.body.optString("cid"));
        if (tone == null) return Call.status("1", "This tone is not available");
        synchronized (account) {
            if (account.balance < tone.getLong("price")) return Call.status("1", "Your balance is too low for this tone");
            account.balance -= tone.getLong("price");
            account.record("tone", tone.getString("cid"), -tone.getLong("price"));
        }
        return Call.ok(tone.getString("title") + " is now your caller tune.");
    }

    private static JSONObject mySongs(Call call) throws Exception {
        Account account = call.account();
        if (account == null) return Call.sessionExpired();
        return Call.ok("Success").put("mysongs", mine(call, account));
    }

    private static JSONObject replace(Call call) throws Exception {
        Account account = call.account();
        if (account == null) return Call.sessionExpired();
        JSONObject tone = tone(call, call.body.optString("newcid"));
        synchronized (account) {
            JSONObject old = account.history.stream().filter(e -> "tone".equals(e.optString("type"))
                    && e.optString("desc").equals(call.body.optString("oldcid"))).findFirst().orElse(null);
            if (tone == null || old == null) return Call.status("1", "This tone cannot be replaced");
            account.history.remove(old);
            account.record("tone", tone.getString("cid"), 0);
        }
        return Call.ok(tone.getString("title") + " replaces your caller tune.");
    }
}
