// Part of the backend stand-in (see BackendServer): the radio stations the Radios screen lists
// (Promotions/GetRadioChannels), each with the stream URL the radio service plays. They come from
// radios.json unless a caller has set the stations on air (stations(...); null goes back to the file).
// The music player's requests: the report of each track that starts playing (plays() lists the ContentIDs
// reported), a song's caller tune offer (the tone music.json gives its ContentID) and setting that tone,
// paid from the main balance.
package backend;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MediaApi {

    private static volatile JSONArray onAir;
    private static final List<String> plays = new CopyOnWriteArrayList<>();

    private MediaApi() {
    }

    static void register(BackendServer server) {
        server.register("Promotions/GetRadioChannels", MediaApi::channels);
        server.register("Music/ReportTrackPlay", MediaApi::played);
        server.register("RBT/GetRbtOffer", MediaApi::callerTuneOffer);
        server.register("RBT/SetRbtTone", MediaApi::setCallerTune);
    }

    public static void stations(JSONArray stations) {
        onAir = stations;
    }

    public static List<String> plays() {
        return plays;
    }

    private static JSONObject played(Call call) throws Exception {
        if (call.account() == null) return Call.sessionExpired();
        plays.add(call.body.getJSONObject("content").optString("ContentID"));
        return Call.ok("Success");
    }

    /** The caller tune of music.json whose field key has this value, or null. */
    private static JSONObject callerTune(Call call, String key, String value) throws Exception {
        return Call.first(call.state.data("music.json").getJSONArray("callertunes"), key, value);
    }

    private static JSONObject callerTuneOffer(Call call) throws Exception {
        if (call.account() == null) return Call.sessionExpired();
        JSONObject tune = callerTune(call, "ContentID", call.body.getJSONObject("content").optString("ContentID"));
        if (tune == null) return Call.status("1", "This song has no caller tune");
        JSONObject offer = new JSONObject().put("contentid", tune.getString("contentid"))
                .put("message", "Set " + tune.getString("title") + " as your caller tune for " + tune.getLong("price") + " Ks?");
        return Call.ok("Success").put("GroupedItems", new JSONArray().put(offer));
    }

    private static JSONObject setCallerTune(Call call) throws Exception {
        Account account = call.account();
        if (account == null) return Call.sessionExpired();
        JSONObject tune = callerTune(call, "contentid", call.body.optString("contentid"));
        if (tune == null) return Call.status("1", "This caller tune is not available");
        synchronized (account) {
            if (account.balance < tune.getLong("price")) return Call.status("1", "Your balance is too low for this caller tune");
            account.balance -= tune.getLong("price");
            account.record("callertune", tune.getString("contentid"), -tune.getLong("price"));
        }
        return Call.ok(tune.getString("title") + " is now your caller tune.");
    }

    private static JSONObject channels(Call call) throws Exception {
        JSONArray stations = onAir != null ? onAir : call.state.data("radios.json").getJSONArray("channels");
        return Call.ok("Success").put("channels", stations);
    }
}
