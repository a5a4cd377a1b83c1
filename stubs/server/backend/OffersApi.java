// Part of the backend stand-in (see BackendServer): the buy-packs page of NewPackages. Its tabs
// (NewOffers/BuypackstabOrder) and each tab's offers (NativePayments/GetNewOffersV1, PackagesListing),
// both from packs.json: a tab lists the offers of its packtype. Buying goes through PacksApi. A sub-account's packs page
// (SubAcNewPackages: subaccounts/SubAccTabs, SubAccountOffers) is offered the same tabs and packs.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

final class OffersApi {

    private OffersApi() {
    }

    static void register(BackendServer server) {
        server.register("NewOffers/BuypackstabOrder", OffersApi::tabs);
        server.register("NativePayments/GetNewOffersV1", OffersApi::offers);
        server.register("subaccounts/SubAccTabs", OffersApi::tabs);
        server.register("subaccounts/SubAccountOffers", OffersApi::offers);
    }

    private static JSONObject tabs(Call call) throws Exception {
        if (call.account() == null) return Call.sessionExpired();
        return Call.ok("Success").put("tabs", call.state.data("packs.json").getJSONArray("tabs"));
    }

    /** One group ("offerType") holding the offers of the tab's packtype. */
    private static JSONObject offers(Call call) throws Exception {
        if (call.account() == null) return Call.sessionExpired();
        JSONObject packs = call.state.data("packs.json");
        JSONArray tabs = packs.getJSONArray("tabs");
        for (int i = 0; i < tabs.length(); i++) {
            JSONObject tab = tabs.getJSONObject(i);
            if (!tab.getString("uniqueid").equals(call.body.optString("uniqueid"))) continue;
            JSONArray found = new JSONArray();
            JSONArray offers = packs.getJSONArray("offers");
            for (int j = 0; j < offers.length(); j++) {
                if (offers.getJSONObject(j).getString("packtype").equals(tab.getString("packtype"))) {
                    found.put(offers.getJSONObject(j));
                }
            }
            JSONObject group = new JSONObject().put("name", tab.getString("name"))
                    .put("cttitle", tab.getString("cttitle")).put("offers", found);
            return Call.ok("Success").put("offerType", new JSONArray().put(group));
        }
        return Call.status("1", "No packs in this category");
    }
}
