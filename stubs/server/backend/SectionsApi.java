// Part of the backend stand-in (see BackendServer): the home sections that fetch their own content
// (DynamicSectionHandler). A banner section's banners (home/getbanners: the promo banners of the
// banners.json group with the section's bid), a data collection's pack cards (home/GetDataCollection, sectype 28: the packs
// of packs.json that home_offers.json lists under the item id), an offers section's cards (home/GetSectionOffers, sectype 2:
// the packs of packs.json that home_offers.json lists under the section's secid, each with its price and the confirmation a tap on it asks) and the countdown coupon offer
// (FIFACup2022/getcoupondetails, sectype 24: home_offers.json's coupon, served with the server's clock,
// its offer ending "endsinminutes" later), the page loaders the home asks for after its config (home/getloaders:
// home_offers.json's: the loader of the games page that banners.json's group 44 opens), and for the balance cards (BalanceCardsView) the O-coins (home/QueryOCoins: the
// account's points) and the call number a subscriber of another operator is offered (ReserveMobileno/GetAvailableNumber:
// the first number of sim.json on sale that no buyer has reserved).
package backend;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

final class SectionsApi {

    private SectionsApi() {
    }

    static void register(BackendServer server) {
        server.register("home/getbanners", SectionsApi::banners);
        server.register("home/GetDataCollection", SectionsApi::collection);
        server.register("home/GetSectionOffers", SectionsApi::sectionOffers);
        server.register("FIFACup2022/getcoupondetails", SectionsApi::coupon);
        server.register("home/getloaders", SectionsApi::loaders);
        server.register("home/QueryOCoins", SectionsApi::ocoins);
        server.register("ReserveMobileno/GetAvailableNumber", SectionsApi::availableNumber);
    }

    private static JSONObject banners(Call call) throws Exception {
        JSONArray groups = call.state.data("banners.json").getJSONArray("banners");
        for (int i = 0; i < groups.length(); i++) {
            if (groups.getJSONObject(i).getString("bannerid").equals(call.body.optString("bid"))) {
                return Call.ok("Success").put("promobanners", groups.getJSONObject(i).getJSONArray("promobanners"));
            }
        }
        return Call.status("1", "No such banner");
    }

    static JSONObject collection(Call call) throws Exception {
        if (call.account() == null) return Call.sessionExpired();
        java.util.List<JSONObject> offers = listed(call, "collections", call.body.optString("itemid"));
        if (offers == null) return Call.status("1", "No such collection");
        JSONArray items = new JSONArray();
        for (JSONObject offer : offers) {
            items.put(new JSONObject().put("icon", "").put("offerinfo", offer.put("offid", offer.getString("offerid"))
                    .put("name", offer.getString("offername")).put("amount", offer.getString("amount") + " Ks").put("offtype", "0")));
        }
        return Call.ok("Success").put("data", new JSONObject().put("items", items));
    }

    private static JSONObject sectionOffers(Call call) throws Exception {
        if (call.account() == null) return Call.sessionExpired();
        java.util.List<JSONObject> offers = listed(call, "sectionoffers", call.body.optString("secid"));
        if (offers == null) return Call.status("1", "No offers in this section");
        JSONArray found = new JSONArray();
        for (JSONObject offer : offers) {
            found.put(offer.put("customtxt", offer.getString("amount") + " Ks").put("price", offer.getString("amount") + " Ks")
                    .put("confirmationmsg", "Buy " + offer.getString("offername") + "?"));
        }
        return Call.ok("Success").put("offers", found);
    }

    /** Copies of the packs.json offers that home_offers.json lists under the group's id, in packs.json's order; null for an id it does not list. */
    private static java.util.List<JSONObject> listed(Call call, String group, String id) throws Exception {
        JSONArray ids = call.state.data("home_offers.json").getJSONObject(group).optJSONArray(id);
        if (ids == null) return null;
        JSONArray offers = call.state.data("packs.json").getJSONArray("offers");
        java.util.List<JSONObject> found = new java.util.ArrayList<>();
        for (int i = 0; i < offers.length(); i++) {
            for (int j = 0; j < ids.length(); j++) {
                if (offers.getJSONObject(i).getString("offerid").equals(ids.getString(j))) found.add(new JSONObject(offers.getJSONObject(i).toString()));
            }
        }
        return found;
    }

    private static JSONObject loaders(Call call) throws Exception {
        return Call.ok("Success").put("data", call.state.data("home_offers.json").getJSONArray("loaders"));
    }

    private static JSONObject availableNumber(Call call) throws Exception {
        JSONArray numbers = call.state.data("sim.json").getJSONArray("numbers");
        for (int i = 0; i < numbers.length(); i++) {
            if (SimApi.reserved.containsKey(numbers.getJSONObject(i).getString("uid"))) continue;
            return Call.ok("Success").put("number", numbers.getJSONObject(i).getString("mobileno"));
        }
        return Call.status("1", "No number is on sale");
    }

    private static JSONObject ocoins(Call call) throws Exception {
        Account account = call.account();
        if (account == null) return Call.sessionExpired();
        synchronized (account) {
            return Call.ok("Success").put("ocoins_balance", String.valueOf(account.points));
        }
    }

    private static JSONObject coupon(Call call) throws Exception {
        if (call.account() == null) return Call.sessionExpired();
        JSONObject coupon = call.state.data("home_offers.json").getJSONObject("coupon");
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US);
        long now = System.currentTimeMillis();
        JSONArray offers = coupon.getJSONArray("data");
        for (int i = 0; i < offers.length(); i++) {
            JSONObject offer = offers.getJSONObject(i);
            offer.put("enddate", format.format(new Date(now + offer.getLong("endsinminutes") * 60_000L)));
        }
        JSONObject answer = Call.ok("Success").put("serverdate", format.format(new Date(now)));
        for (java.util.Iterator<String> keys = coupon.keys(); keys.hasNext(); ) {
            String key = keys.next();
            answer.put(key, coupon.get(key));
        }
        return answer;
    }
}
