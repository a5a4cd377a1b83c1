// Part of the backend stand-in (see BackendServer): the home's contextual popups and the offers a confirmation
// unlocks. contextual/GetPopupInfo answers the popups popups(...) sets (none unless a test sets some: a popup
// opens over the home), which ContextualPopupManager schedules by their cid; millinaire/setunlockoffer buys the
// offer a pack confirmation (ConfirmPackDialog) unlocks, a packs.json offer bought from the main balance as
// OfferActivation/SetOffer buys it.
package backend;

import java.time.LocalDate;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PopupApi {

    private static volatile JSONArray popups;

    private PopupApi() {
    }

    static void register(BackendServer server) {
        server.register("contextual/GetPopupInfo", PopupApi::popupInfo);
        server.register("millinaire/setunlockoffer", PacksApi::buy);
    }

    /** The popups every GetPopupInfo answers (null: none). */
    public static void popups(JSONArray list) {
        popups = list;
    }

    private static JSONObject popupInfo(Call call) throws Exception {
        if (call.account() == null) return Call.sessionExpired();
        JSONArray list = popups == null ? new JSONArray() : popups;
        return Call.ok("Success").put("popups", new JSONObject().put("serverdate", LocalDate.now().toString()).put("data", list));
    }
}
