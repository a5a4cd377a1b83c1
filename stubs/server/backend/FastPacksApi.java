// Part of the backend stand-in (see BackendServer): the fast buy-packs page (BuyPacksContainer), data in fastpacks.json.
// topup/topupdetails (TopUpApi) adds the page's menu item id and the number lengths by prefix; home/GetDataCollection
// answers that menu's main tabs, a sub tab's pack cards (offers of packs.json, bought through PacksApi; a giftable card
// names its gift pack id, "giftpack", which PanelApi's GiftPack/GiftPackOffer gives to a friend's number), else a home
// section's collection (SectionsApi). A number of another network: its packs (mpitesan/GetOtherDataPacks) and a pack
// bought for it from the caller's M-Pitesan wallet with the M-Pitesan PIN (mpitesan/OtherPackActivation), refused with
// status 60019 where that network's data-pack biller is no merchant registered with M-Pitesan ("billers"); a top-up of such a
// number the same way (topup/othernetworkrecharge, its top-up biller). A subscriber of
// another network buys a packs.json pack for a number of this network the same way (mpitesan/OwnNetworkPackActivation),
// refused with 60019 where the biller of its pack type (DATA, VOICE...) is no registered merchant.
// An MPT offer of packs.json ("ismptoffer") is bought for the caller from the wallet of the M-Pitesan number given, with its
// PIN (mpitesan/RechargeOther, after MPTPackConfirmDialog). The page's search (home/SearchOwnNetworkPacks): the sub tabs'
// pack cards whose names hold the words typed, a section a sub tab. A sub tab of type 3 builds a pack: its slabs and a rate
// per validity (NewOffers/byopslabsV1, byopfast.json), bought from the main balance by NewOffers/Buybyopdata: each part
// its amount at its slab's rate for the validity given, the tax on top. Its confirmation asks RecomendApi/RecommendationAPI
// for a bigger pack: for each part chosen, the next amount of its range (recommslab_data, _onnet, _offnet; 0 for none).
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import app.core.Rc4Codec;

final class FastPacksApi {

    private FastPacksApi() {
    }

    static void register(BackendServer server) {
        server.register("home/GetDataCollection", FastPacksApi::collection);
        server.register("mpitesan/GetOtherDataPacks", call -> call.account() == null ? Call.sessionExpired()
                : Call.ok("Success").put("offerType", call.state.data("fastpacks.json").getJSONArray("other")));
        server.register("mpitesan/OtherPackActivation", FastPacksApi::buyOther);
        server.register("topup/othernetworkrecharge", FastPacksApi::topUpOther);
        server.register("mpitesan/OwnNetworkPackActivation", FastPacksApi::buyFor);
        server.register("mpitesan/RechargeOther", FastPacksApi::buyMpt);
        server.register("home/SearchOwnNetworkPacks", FastPacksApi::search);
        server.register("NewOffers/byopslabsV1", call -> call.account() == null ? Call.sessionExpired()
                : call.state.data("byopfast.json").put("status_code", "0").put("status_desc", "Success"));
        server.register("NewOffers/Buybyopdata", FastPacksApi::buyBuilt);
        server.register("RecomendApi/RecommendationAPI", FastPacksApi::recommend);
    }

    /** For each part the next amount of its range above the one chosen; 0 where none was chosen or it is the largest. */
    private static JSONObject recommend(Call call) throws Exception {
        if (call.account() == null) return Call.sessionExpired();
        JSONObject answer = Call.ok("Success");
        JSONObject slabs = call.state.data("byopfast.json");
        for (String part : new String[] {"data", "onnet", "offnet"}) {
            int chosen = call.body.optInt(part);
            int next = 0;
            for (String amount : slabs.getJSONObject(part).getString("displayrange").split(",")) {
                int value = Integer.parseInt(amount.trim());
                if (chosen > 0 && value > chosen) {
                    next = value;
                    break;
                }
            }
            answer.put("recommslab_" + part, next);
        }
        return answer;
    }

    /** What the top-up details answer carries for the buy-packs page. */
    static JSONObject details(Call call) throws Exception {
        JSONObject fast = call.state.data("fastpacks.json");
        return Call.ok("").put("buypack_menu_itemid", fast.getString("menu")).put("fragments_10", fast.getString("fragments_10"));
    }

    private static JSONObject collection(Call call) throws Exception {
        if (call.account() == null) return Call.sessionExpired();
        JSONObject fast = call.state.data("fastpacks.json");
        String id = call.body.optString("itemid");
        if (fast.getString("menu").equals(id)) {
            return Call.ok("Success").put("data", new JSONObject().put("items", fast.getJSONArray("tabs")));
        }
        JSONArray ids = fast.getJSONObject("subtabs").optJSONArray(id);
        if (ids == null) return SectionsApi.collection(call);
        return Call.ok("Success").put("data", new JSONObject().put("items", cards(call, ids, "")));
    }

    /** The pack cards of these offer ids whose names hold words (ignoring case). */
    private static JSONArray cards(Call call, JSONArray ids, String words) throws Exception {
        JSONObject fast = call.state.data("fastpacks.json");
        JSONArray items = new JSONArray();
        for (int i = 0; i < ids.length(); i++) {
            JSONObject offer = new JSONObject(PacksApi.offer(call, ids.getString(i)).toString());
            if (!offer.getString("offername").toLowerCase().contains(words.toLowerCase())) continue;
            boolean gift = fast.getJSONArray("giftable").toString().contains("\"" + ids.getString(i) + "\"");
            items.put(new JSONObject().put("icon", "").put("offerinfo", offer.put("offid", offer.getString("offerid"))
                    .put("name", offer.getString("offername")).put("offtype", "0")
                    .put("isgift", gift).put("giftpack", gift ? offer.optString("giftpackid") : "")));
        }
        return items;
    }

    /** The sub tabs (a section each, its tab's title) with cards whose names hold the search text; status 1 when none does. */
    private static JSONObject search(Call call) throws Exception {
        if (call.account() == null) return Call.sessionExpired();
        JSONObject fast = call.state.data("fastpacks.json");
        JSONArray tabs = fast.getJSONArray("tabs");
        JSONArray sections = new JSONArray();
        for (int i = 0; i < tabs.length(); i++) {
            JSONArray subs = tabs.getJSONObject(i).getJSONArray("items");
            for (int j = 0; j < subs.length(); j++) {
                JSONArray ids = fast.getJSONObject("subtabs").optJSONArray(subs.getJSONObject(j).getString("itemid"));
                if (ids == null) continue; // a tab that builds a pack holds none
                JSONArray found = cards(call, ids, call.body.optString("search_text").trim());
                if (found.length() > 0) {
                    sections.put(new JSONObject().put("title", tabs.getJSONObject(i).getString("title") + " - "
                            + subs.getJSONObject(j).getString("title")).put("items", found));
                }
            }
        }
        if (sections.length() == 0) return Call.status("1", "No packs found");
        return Call.ok("Success").put("data", new JSONObject().put("items", sections));
    }

    /** A top-up of another network's number (TopupFast) paid from the wallet, refused with 60019 where its biller is no registered merchant. */
    private static JSONObject topUpOther(Call call) throws Exception {
        Account account = call.account();
        if (account == null) return Call.sessionExpired();
        Rc4Codec codec = call.evenKey();
        if (account.mpin.isEmpty() || !account.mpin.equals(codec.decrypt(call.body.optString("mpin")))) {
            return Call.status("1", "The M-Pitesan PIN is not correct");
        }
        if (!registeredBiller(call, codec.decrypt(call.body.optString("billercode")))) {
            return Call.status("60019", "Merchant not registered").put("title", "Top-up not available")
                    .put("txn_desc", "This network's numbers cannot be topped up with M-Pitesan yet.").put("btn_txt", "OK");
        }
        long amount = Long.parseLong(codec.decrypt(call.body.optString("amount")).replaceAll("[^0-9]", ""));
        String receiver = codec.decrypt(call.body.optString("rechargeReceiver"));
        synchronized (account) {
            if (account.wallet < amount) return Call.status("1", "Your M-Pitesan balance is not enough for this top-up");
            account.wallet -= amount;
            account.record("othertopup", "Topped up " + receiver, -amount);
        }
        return Call.ok("You have topped up " + amount + " Ks for " + receiver + ".");
    }

    /** The pack for another network's number, paid from the wallet; the PIN and amount come encrypted with the token's even characters. */
    private static JSONObject buyOther(Call call) throws Exception {
        Account account = call.account();
        if (account == null) return Call.sessionExpired();
        Rc4Codec codec = call.evenKey();
        JSONObject offer = null;
        JSONArray groups = call.state.data("fastpacks.json").getJSONArray("other");
        for (int i = 0; i < groups.length(); i++) {
            JSONArray offers = groups.getJSONObject(i).getJSONArray("offers");
            for (int j = 0; j < offers.length(); j++) {
                if (offers.getJSONObject(j).getString("offerid").equals(call.body.optString("packid"))) offer = offers.getJSONObject(j);
            }
        }
        if (offer == null) return Call.status("1", "This pack is not available");
        if (account.mpin.isEmpty() || !account.mpin.equals(codec.decrypt(call.body.optString("mpin")))) {
            return Call.status("1", "The M-Pitesan PIN is not correct");
        }
        if (!registeredBiller(call, codec.decrypt(call.body.optString("billerCode")))) {
            return Call.status("60019", "Merchant not registered").put("title", "Packs not available")
                    .put("txn_desc", "This network's packs cannot be paid with M-Pitesan yet. You can top up the number instead.")
                    .put("btn_txt", "Top up").put("url", "ALL##REDIRECT##TOPUP");
        }
        long price = offer.getLong("amount");
        String receiver = codec.decrypt(call.body.optString("receiverid"));
        synchronized (account) {
            if (account.wallet < price) return Call.status("1", "Your M-Pitesan balance is not enough for this pack");
            account.wallet -= price;
            account.record("otherpack", "Bought " + offer.getString("offername") + " for " + receiver, -price);
        }
        return Call.ok("You have bought " + offer.getString("offername") + " for " + receiver + ".");
    }

    /** Whether another network's biller is a merchant registered with M-Pitesan (fastpacks.json's "billers"). */
    private static boolean registeredBiller(Call call, String code) throws Exception {
        return call.state.data("fastpacks.json").getJSONArray("billers").toString().contains("\"" + code + "\"");
    }

    /** A packs.json pack for a number of this network, paid from the caller's wallet; fields encrypted with the token's odd characters. */
    private static JSONObject buyFor(Call call) throws Exception {
        Account payer = call.account();
        if (payer == null) return Call.sessionExpired();
        JSONObject offer = PacksApi.offer(call, call.body.optString("offerid"));
        if (offer == null) return Call.status("1", "This pack is not available");
        if (payer.mpin.isEmpty() || !payer.mpin.equals(call.decryptWithToken(call.body.optString("mpin")))) {
            return Call.status("1", "The M-Pitesan PIN is not correct");
        }
        if (!registeredBiller(call, offer.getString("packtype").toUpperCase())) {
            return Call.status("60019", "Merchant not registered").put("title", "Pack not available")
                    .put("txn_desc", "This network's " + offer.getString("packtype") + " packs cannot be paid with M-Pitesan yet.").put("btn_txt", "OK");
        }
        long price = offer.getLong("amount");
        Account receiver = call.state.account(call.decryptWithToken(call.body.optString("msisdn")));
        synchronized (payer) {
            if (payer.wallet < price) return Call.status("1", "Your M-Pitesan balance is not enough for this pack");
            payer.wallet -= price;
            payer.record("otherpack", "Bought " + offer.getString("offername") + " for " + receiver.msisdn, -price);
        }
        synchronized (receiver) {
            receiver.packs.add(new JSONObject().put("packid", offer.getString("offerid")).put("packtype", offer.getString("packtype"))
                    .put("title", offer.getString("offername")).put("dispamount", offer.getString("allowance")).put("validity", offer.getString("validity")));
        }
        String bought = "You have bought " + offer.getString("offername") + " for " + receiver.msisdn + ".";
        return Call.ok(bought).put("title", offer.getString("offername")).put("txn_desc", bought).put("btn_txt", "OK");
    }

    /** An MPT offer for the caller, paid from the wallet of the M-Pitesan number ("mpitesanno") with its PIN. */
    static JSONObject buyMpt(Call call) throws Exception {
        Account account = call.account();
        if (account == null) return Call.sessionExpired();
        JSONObject offer = PacksApi.offer(call, call.body.optString("offerid"));
        if (offer == null || !"true".equals(offer.optString("ismptoffer"))) return Call.status("1", "This offer is not available for your number");
        Account payer = call.state.account(call.decryptWithToken(call.body.optString("mpitesanno")));
        if (payer.mpin.isEmpty() || !payer.mpin.equals(call.decryptWithToken(call.body.optString("mpin")))) {
            return Call.status("1", "The M-Pitesan PIN is not correct");
        }
        long price = offer.getLong("amount");
        synchronized (payer) {
            if (payer.wallet < price) return Call.status("1", "Your M-Pitesan balance is not enough for this pack");
            payer.wallet -= price;
            payer.record("mptoffer", "Bought " + offer.getString("offername"), -price);
        }
        synchronized (account) {
            account.packs.add(new JSONObject().put("packid", offer.getString("offerid")).put("packtype", offer.getString("packtype"))
                    .put("title", offer.getString("offername")).put("dispamount", offer.getString("allowance")).put("validity", offer.getString("validity")));
        }
        return Call.ok("You have bought " + offer.getString("offername") + " with M-Pitesan.");
    }

    /** A built pack from the main balance: each part's price its amount at the slab's rate for the validity, tax on top. */
    private static JSONObject buyBuilt(Call call) throws Exception {
        Account account = call.account();
        if (account == null) return Call.sessionExpired();
        JSONObject slabs = call.state.data("byopfast.json");
        JSONObject rates = Call.first(slabs.getJSONArray("validitywiseprice"), "validity", call.body.optString("validity"));
        if (rates == null) return Call.status("1", "This validity is not offered");
        double sum = 0;
        for (String part : new String[] {"data", "onnet", "offnet"}) {
            String amount = String.valueOf(call.body.optInt(part));
            JSONObject plan = slabs.getJSONObject(part);
            double rate = -1;
            for (String slab : plan.getString("slabs").split(",")) {
                if (java.util.Arrays.asList(plan.getString(slab).split(",")).contains(amount)) {
                    rate = rates.getJSONObject(part).getJSONObject("slabs").getDouble(slab);
                }
            }
            double price = call.body.optDouble(part + "price", 0);
            if (rate < 0 || Math.abs(price - Integer.parseInt(amount) * rate) > 0.01) {
                return Call.status("1", "This pack's price has changed, please build it again");
            }
            sum += price;
        }
        long total = (long) Math.ceil(sum + slabs.getInt("currenttax") * sum / 100);
        if (total != call.body.optLong("totalamount")) return Call.status("1", "This pack's price has changed, please build it again");
        String name = "Build your own pack";
        JSONObject refused = PanelApi.chargeBuilt(call, account, account, total, call.body.optString("validity"), "");
        if (refused != null) return refused;
        return Call.ok("You have bought " + name + ": " + call.body.optInt("data") + " MB, " + call.body.optInt("onnet")
                + " on-net and " + call.body.optInt("offnet") + " off-net minutes for " + call.body.optString("validity") + " days.");
    }
}
