// Part of the backend stand-in (see BackendServer): VIP rewards. The offer categories and their
// offers of vip.json (MisfitLoyalty/GetOffers, RedeemPointsFragment; a search those offers by name), redeeming an offer for its points
// (misfitloyalty/purchaseoffer, RedeemDialog) and the points history (misfitloyalty/GetHistoryDetails,
// GetHistoryTransactionTypes, HistoryFragment). The price is the catalogue's, whatever the app sends. The tiers
// (misfitloyalty/GetMyBenefits, the VIP home's benefits), the categories a user may choose (misfitloyalty/GetUserPreferences),
// those chosen kept (misfitloyalty/UpdateUserPreferences)
// and the promotional banners of a bid (MisfitLoyalty/GetPromotionalBanners): My benefits' of a tier's bids (BenefitsFragment),
// the VIP home's sections of banners (home_sections.json).
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

final class VipApi {

    private VipApi() {
    }

    static void register(BackendServer server) {
        server.register("MisfitLoyalty/GetOffers", VipApi::offers);
        server.register("misfitloyalty/purchaseoffer", VipApi::redeem);
        server.register("misfitloyalty/GetHistoryTransactionTypes", VipApi::transactionTypes);
        server.register("misfitloyalty/GetHistoryDetails", VipApi::history);
        server.register("misfitloyalty/GetMyBenefits", VipApi::benefits);
        server.register("MisfitLoyalty/GetPromotionalBanners", VipApi::promoBanners);
        server.register("misfitloyalty/GetUserPreferences", VipApi::preferences);
        server.register("misfitloyalty/UpdateUserPreferences", VipApi::updatePreferences);
    }

    /** The offer categories to choose from (VIPRewardsNew's category popup) under the popup's texts; those kept chosen. */
    private static JSONObject preferences(Call call) throws Exception {
        if (call.account() == null) return Call.sessionExpired();
        java.util.List<String> chosen = java.util.Arrays.asList(call.account().vipCategories.split(","));
        JSONObject vip = call.state.data("vip.json");
        JSONArray categories = vip.getJSONArray("categories");
        JSONArray data = new JSONArray();
        for (int i = 0; i < categories.length(); i++) {
            data.put(new JSONObject().put("id", categories.getJSONObject(i).getString("id"))
                    .put("category_name", categories.getJSONObject(i).getString("category_name")).put("selected", chosen.contains(categories.getJSONObject(i).getString("id"))));
        }
        JSONObject texts = vip.getJSONObject("preferences");
        return Call.ok("Success").put("headertitle", texts.getString("headertitle")).put("btnconfirm", texts.getString("btnconfirm"))
                .put("btnupdatelater", texts.getString("btnupdatelater")).put("data", data);
    }

    /** Keeps the categories the popup's Confirm sends (categoryids, comma-joined). */
    private static JSONObject updatePreferences(Call call) throws Exception {
        if (call.account() == null) return Call.sessionExpired();
        call.account().vipCategories = call.body.getString("categoryids");
        return Call.ok("Your reward preferences are saved");
    }

    private static JSONObject benefits(Call call) throws Exception {
        return Call.ok("Success").put("data", call.state.data("vip.json").getJSONArray("tiers"));
    }

    /** My benefits' banners of a tier's bid (bid_special_benefits: promotions, bid_earn_points: the earn-points grid). */
    private static JSONObject promoBanners(Call call) throws Exception {
        JSONArray banners = call.state.data("vip.json").getJSONObject("promo_banners").optJSONArray(call.body.optString("bids"));
        return Call.ok("Success").put("banners", banners == null ? new JSONArray() : banners);
    }

    /** The categories with their offers; a search (search_string) the offers whose names hold it, whatever the case. */
    private static JSONObject offers(Call call) throws Exception {
        if (call.account() == null) return Call.sessionExpired();
        JSONArray categories = call.state.data("vip.json").getJSONArray("categories");
        String search = call.body.optString("search_string").trim().toLowerCase(java.util.Locale.ROOT);
        if (search.isEmpty()) return Call.ok("Success").put("offers", categories);
        JSONArray found = new JSONArray();
        for (int i = 0; i < categories.length(); i++) {
            JSONArray offers = categories.getJSONObject(i).getJSONArray("promo_data");
            for (int j = 0; j < offers.length(); j++) {
                if (offers.getJSONObject(j).getString("promo_name").toLowerCase(java.util.Locale.ROOT).contains(search)) {
                    found.put(offers.getJSONObject(j));
                }
            }
        }
        return Call.ok(found.length() == 0 ? "No results found" : "Success").put("offers", found);
    }

    private static JSONObject find(Call call, String id) throws Exception {
        JSONArray categories = call.state.data("vip.json").getJSONArray("categories");
        for (int i = 0; i < categories.length(); i++) {
            JSONObject offer = Call.first(categories.getJSONObject(i).getJSONArray("promo_data"), "id", id);
            if (offer != null) return offer;
        }
        return null;
    }

    private static JSONObject redeem(Call call) throws Exception {
        Account account = call.account();
        if (account == null) return Call.sessionExpired();
        JSONObject offer = find(call, call.body.optString("offer_id"));
        if (offer == null) return Call.status("1", "This offer is no longer available");
        long price = offer.getLong("points");
        synchronized (account) {
            if (account.points < price) {
                return Call.status("1", "You do not have enough points to redeem " + offer.getString("promo_name"));
            }
            account.points -= price;
            account.record("vip", "Redeemed " + offer.getString("promo_name"), price);
            return Call.ok("You have redeemed " + offer.getString("promo_name"))
                    .put("current_om_points", String.valueOf(account.points))
                    .put("total_points", String.valueOf(account.points))
                    .put("data", new JSONObject().put("current_om_points", String.valueOf(account.points)));
        }
    }

    private static JSONObject transactionTypes(Call call) throws Exception {
        return Call.ok("Success").put("data", call.state.data("vip.json").getJSONArray("transaction_types"));
    }

    /** The account's point movements, newest first; deduct_type "0" only redemptions, "1" only earnings. */
    private static JSONObject history(Call call) throws Exception {
        Account account = call.account();
        if (account == null) return Call.sessionExpired();
        String deduct = call.body.optString("deduct_type");
        JSONArray data = new JSONArray();
        synchronized (account) {
            for (int i = account.history.size() - 1; i >= 0; i--) {
                JSONObject entry = account.history.get(i);
                if (!"vip".equals(entry.getString("type")) || "1".equals(deduct)) continue;
                data.put(new JSONObject().put("title", entry.getString("desc")).put("message", entry.getString("date"))
                        .put("point", "-" + entry.getLong("amount")).put("gain_type", "0"));
            }
        }
        return Call.ok(data.length() == 0 ? "No transactions yet" : "Success").put("title", "Points history")
                .put("data", data).put("next_page", "").put("current_page", 1);
    }
}
