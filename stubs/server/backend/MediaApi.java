// Part of the backend stand-in (see BackendServer): the radio stations the Radios screen lists
// (Promotions/GetRadioChannels), each with the stream URL the radio service plays. They come from
// radios.json unless a caller has set the stations on air (stations(...); null goes back to the file).
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MediaApi {

    private static volatile JSONArray onAir;

    private MediaApi() {
    }

    static void register(BackendServer server) {
        server.register("Promotions/GetRadioChannels", MediaApi::channels);
    }

    public static void stations(JSONArray stations) {
        onAir = stations;
    }

    private static JSONObject channels(Call call) throws Exception {
        JSONArray stations = onAir != null ? onAir : call.state.data("radios.json").getJSONArray("channels");
        return Call.ok("Success").put("channels", stations);
    }
}
