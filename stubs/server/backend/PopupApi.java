// Part of the backend stand-in (see BackendServer): the home's contextual popups and the offers a confirmation
// unlocks. contextual/GetPopupInfo answers the popups popups(...) sets (none unless a test sets some: a popup
// opens over the home), which ContextualPopupManager schedules by their cid; each popup's content is served from
// popups.json: the content popup's banners (Home/GetContentBanner), the promo popup's (home/getpromobanners), the
// upgrade offer (home/AppupgradeOfferEligibilitycheck: its banner group and a transid while the caller has not had
// its reward; home/GetUpgradeRewardoffer adds the reward pack once for that transid) and the self-registration
// popup's banner group (user/simregstatuspopup: for a number with no registration sent, none once it is sent).
// millinaire/setunlockoffer buys the offer a pack confirmation (ConfirmPackDialog) unlocks, a packs.json offer
// bought from the main balance as OfferActivation/SetOffer buys it; millinaire/setmptunlockoffer buys an MPT offer with
// the M-Pitesan PIN as mpitesan/RechargeOther does (MPTPackConfirmDialog, ConfirmMPTPackDialog). millinaire/getuserdetails
// (an UNLOCKOFFER link) answers the caller's promotion: a transid for it and the packs.json offers popups.json's
// "promotion" unlocks, each with its price and confirmation message.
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
        server.register("millinaire/setmptunlockoffer", FastPacksApi::buyMpt);
        server.register("millinaire/getuserdetails", PopupApi::promotion);
        server.register("Home/GetContentBanner", call -> Call.ok("Success").put("contentbanners", call.state.data("popups.json").getJSONArray("contentbanners")));
        server.register("home/getpromobanners", call -> Call.ok("Success").put("promobanners", call.state.data("popups.json").getJSONArray("promobanners")));
        server.register("home/AppupgradeOfferEligibilitycheck", PopupApi::upgradeOffer);
        server.register("home/GetUpgradeRewardoffer", PopupApi::upgradeReward);
        server.register("user/simregstatuspopup", PopupApi::simRegistrationPopup);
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

    /** The caller's promotion: its transid and the offers it unlocks, as the unlock confirmation (ConfirmPackDialog) reads them. */
    private static JSONObject promotion(Call call) throws Exception {
        Account account = call.account();
        if (account == null) return Call.sessionExpired();
        JSONArray ids = call.state.data("popups.json").getJSONObject("promotion").getJSONArray("offers");
        JSONArray offers = new JSONArray();
        for (int i = 0; i < ids.length(); i++) {
            JSONObject offer = PacksApi.offer(call, ids.getString(i));
            offers.put(new JSONObject().put("offerid", offer.getString("offerid")).put("title", offer.getString("offername"))
                    .put("desc", offer.getString("validity")).put("price", offer.getString("amount"))
                    .put("confirmationmsg", "Unlock " + offer.getString("offername") + " for " + offer.getString("validity") + "?"));
        }
        return Call.ok("Success").put("transid", "PR" + account.msisdn).put("offers", offers);
    }

    /** The upgrade offer's banner group and the transid its reward takes, while the caller has not had the reward. */
    private static JSONObject upgradeOffer(Call call) throws Exception {
        Account account = call.account();
        if (account == null) return Call.sessionExpired();
        if (rewarded(account)) return Call.status("1", "You are not eligible for this offer");
        return Call.ok("Success").put("bid", call.state.data("popups.json").getJSONObject("upgrade").getString("bid"))
                .put("transid", "UP" + account.msisdn);
    }

    /** Adds the upgrade reward's pack, once, for the transid the eligibility check gave; the answer carries the link the app follows. */
    private static JSONObject upgradeReward(Call call) throws Exception {
        Account account = call.account();
        if (account == null) return Call.sessionExpired();
        JSONObject upgrade = call.state.data("popups.json").getJSONObject("upgrade");
        synchronized (account) {
            if (rewarded(account) || !call.body.optString("transid").equals("UP" + account.msisdn)) {
                return Call.status("1", "This reward was already given");
            }
            PacksApi.addPack(account, upgrade.getJSONObject("reward"));
            account.record("upgrade", "Upgrade reward", 0);
        }
        return Call.ok("You have received " + upgrade.getJSONObject("reward").getString("offername")).put("url", upgrade.getString("url"));
    }

    private static boolean rewarded(Account account) {
        return account.history.stream().anyMatch(entry -> "upgrade".equals(entry.optString("type")));
    }

    /** The registration banner group for a number whose SIM registration was not sent; none once it was. */
    private static JSONObject simRegistrationPopup(Call call) throws Exception {
        Account account = call.account();
        if (account == null) return Call.sessionExpired();
        boolean sent;
        synchronized (SimApi.registrations) {
            sent = SimApi.registrations.containsKey(account.msisdn);
        }
        return Call.ok("Success").put("bid", sent ? "" : call.state.data("popups.json").getString("simregbid"));
    }
}
