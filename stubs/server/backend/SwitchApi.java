// Part of the backend stand-in (see BackendServer): switch packs and O-coins packs of switchpacks.json, as the
// app's switch-pack sheets ask for them: Mpitesan/GetOfferDetails (DeeplinkHandler's SWITCH_INSTANT /
// SWITCH_OCOINS link, by offer id) and Mpitesan/SetSwitchOffer (Pelnora.submitSwitchOffer, after the
// eligibility check of PacksApi, with the M-Pitesan PIN encrypted with the caller's token). A switch pack
// replaces the subscriber's packs and is paid from the main balance; an O-coins pack is added to the number the sheet names and paid with
// O-coins (the caller's points); the answer's link ("url", which the O-coins popup's OK follows) opens my packs.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

final class SwitchApi {

    private SwitchApi() {
    }

    static void register(BackendServer server) {
        server.register("Mpitesan/GetOfferDetails", SwitchApi::details);
        server.register("Mpitesan/SetSwitchOffer", SwitchApi::activate);
    }

    /** The switch or O-coins offer of switchpacks.json with that id; null when there is none. */
    static JSONObject offer(Call call, String offerId) throws Exception {
        JSONArray offers = call.state.data("switchpacks.json").getJSONArray("offers");
        for (int i = 0; i < offers.length(); i++) {
            JSONObject offer = offers.getJSONObject(i);
            if (offer.getString("offerid").equalsIgnoreCase(offerId.trim())) return offer;
        }
        return null;
    }

    private static JSONObject details(Call call) throws Exception {
        if (call.account() == null) return Call.sessionExpired();
        JSONObject offer = offer(call, call.body.optString("offerid"));
        if (offer == null || !offer.getString("reqtype").equalsIgnoreCase(call.body.optString("reqtype"))) {
            return Call.status("1", "This offer is not available for your number");
        }
        return new JSONObject(offer.toString()).put("status_code", "0").put("status_desc", "Success");
    }

    private static JSONObject activate(Call call) throws Exception {
        Account account = call.account();
        if (account == null) return Call.sessionExpired();
        JSONObject offer = offer(call, call.body.optString("offerid"));
        if (offer == null) return Call.status("1", "This offer is not available for your number");
        if (account.mpin.isEmpty() || !account.mpin.equals(call.decryptWithToken(call.body.optString("mpin")))) {
            return Call.status("1", "The M-Pitesan PIN you entered is incorrect");
        }
        String name = offer.getString("offername");
        long price = offer.getLong("price");
        JSONObject pack = new JSONObject().put("packid", offer.getString("offerid")).put("packtype", offer.getString("packtype"))
                .put("title", name).put("dispamount", offer.getString("allowance")).put("validity", offer.getString("validity"));
        // the number the sheet names gets the pack (none named: the caller); the caller pays
        Account holder = call.body.optString("msisdn").isEmpty() ? account : call.state.account(call.body.optString("msisdn"));
        synchronized (account) {
            if ("OCOINS".equalsIgnoreCase(offer.getString("reqtype"))) {
                if (account.points < price) return Call.status("1", "You do not have enough O-coins for " + name);
                account.points -= price;
            } else {
                if (account.balance < price) return Call.status("1", "Your main balance is not enough for " + name);
                account.balance -= price;
                holder.packs.clear();
            }
            holder.packs.add(pack);
            holder.dataMb += offer.optLong("data_mb"); // its data, as PacksApi.addPack adds a bought pack's
            account.record("switch", "Activated " + name, -price);
        }
        return Call.ok("You have activated " + name + (holder == account ? "" : " for " + holder.fullNumber())).put("data", offer.getJSONArray("data"))
                .put("title", name).put("coins", String.valueOf(account.points)).put("ocoins", String.valueOf(account.points))
                .put("expiry", offer.getString("validity")).put("btn_txt", "OK")
                // the O-coins popup's OK hands this answer on as a banner click: its link opens my packs, which list the pack
                .put("url", "ALL##REDIRECT##MYACTIVEPACKS");
    }
}
