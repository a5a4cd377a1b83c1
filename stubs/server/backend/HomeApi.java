// Part of the backend stand-in (see BackendServer): the home screen. Its sections per page
// (home/gethomepage, DynamicSectionHandler; page(...) sets what every page answers, e.g. an empty or malformed list), the subscriber's balance and allowances (Home/querybalance,
// BalanceCardsView, a linked number's for ManageAccountsFragment, and a type's packs for MyExistingPackListing, its roaming ones Home/queryroamingbalance; misfitloyalty/getsubscriberdetails, BalanceAllowance: the points and the tier of vip.json they reach, with its messages and loyalty alerts), the promo banners
// (home/GetAllPromoBanners, RequestManager), the NiNi page's (NiNiPage/GetNiNipagecontent) and the app's log lines (DebugUserLog/Logsapi).
package backend;

import java.text.NumberFormat;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public final class HomeApi {

    private static volatile Object page;

    private HomeApi() {
    }

    static void register(BackendServer server) {
        server.register("home/gethomepage", HomeApi::sections);
        server.register("Home/querybalance", HomeApi::balance);
        server.register("Home/queryroamingbalance", HomeApi::roaming);
        server.register("misfitloyalty/getsubscriberdetails", HomeApi::subscriber);
        server.register("home/GetAllPromoBanners", HomeApi::banners);
        server.register("NiNiPage/GetNiNipagecontent", HomeApi::nini);
        server.register("DebugUserLog/Logsapi", HomeApi::log);
    }

    /** The "data" every page answers with instead of home_sections.json's (null: the file's again). */
    public static void page(Object data) {
        page = data;
    }

    /** The sections home_sections.json lists for the requested page id (in the asked language where it lists one per language); none for a page it does not list.
     *  A page it lists in "pageprops" comes with its header and options; a page "withdrawn" is refused with its reason. */
    private static JSONObject sections(Call call) throws Exception {
        if (page != null) return Call.ok("Success").put("data", page);
        JSONObject pages = call.state.data("home_sections.json");
        String id = call.body.optString("pageid");
        if (pages.getJSONObject("withdrawn").has(id)) return Call.status("1", pages.getJSONObject("withdrawn").getString(id));
        JSONArray sections = pages.optJSONArray(id + "_" + call.body.optString("lang"));
        if (sections == null) sections = pages.optJSONArray(id);
        return Call.ok("Success").put("data", sections == null ? new JSONArray() : sections).put("pageprops", pages.getJSONObject("pageprops").optJSONObject(id));
    }

    private static JSONObject balance(Call call) throws Exception {
        Account account = call.account();
        if (account == null) return Call.sessionExpired();
        if (call.body.optInt("issubacc") == 1) {
            // a linked number's balance (ManageAccountsFragment's check balance) is that number's own account's
            String number = BackendState.normalize(call.decryptWithToken(call.body.optString("subacc_mobile")));
            synchronized (account) {
                if (AccountsApi.find(account, number) == null) return Call.status("1", "This number is not linked to your account");
            }
            account = call.state.account(number);
        }
        long minimum = call.state.data("accounts.json").getLong("minbal");
        synchronized (account) {
            JSONArray packs = new JSONArray();
            for (JSONObject pack : account.packs) packs.put(pack);
            JSONArray wallet = wallet(account, call.body.optString("wallet"));
            // a type's packs asked for and none active: the list shows the answer's message in their place
            return Call.ok(wallet.length() == 0 && !call.body.optString("wallet").isEmpty() ? "You have no active packs" : "Success")
                    .put("mobileno", account.fullNumber())
                    .put("balance", new JSONObject().put("amount", account.balance).put("dispamount", amount(account.balance) + " Ks"))
                    .put("cumilative_balance", new JSONObject()
                            .put("amount", amount(account.balance) + " Ks")
                            .put("dispamount", amount(account.balance)).put("measure", "Ks").put("minbal", minimum))
                    .put("data", allowance("Data", account.dataMb, bought(account, "MB", account.dataMb), "MB"))
                    .put("voice", allowance("Voice", account.voiceMin, bought(account, "Mins", account.voiceMin), "Mins"))
                    .put("sms", allowance("SMS", account.sms, bought(account, "SMS", account.sms), "SMS"))
                    .put("bonus", allowance("Bonus", account.bonus, bought(account, "Ks", account.bonus), "Ks"))
                    .put("ocoins_balance", account.points)
                    .put("packs", packs)
                    .put("wallet", wallet);
        }
    }

    /** The roaming packs (my packs' Roaming tab, which sends no wallet). */
    private static JSONObject roaming(Call call) throws Exception {
        Account account = call.account();
        if (account == null) return Call.sessionExpired();
        synchronized (account) {
            JSONArray wallet = wallet(account, "roaming");
            return Call.ok(wallet.length() == 0 ? "You have no roaming packs" : "Success").put("wallet", wallet);
        }
    }

    /** The packs of the asked type ("data", "voice", ...) as the my-packs list shows them (MyExistingPackListing, OfferProgressAdapter). */
    private static JSONArray wallet(Account account, String type) throws Exception {
        JSONArray wallet = new JSONArray();
        for (JSONObject pack : account.packs) {
            if (!pack.getString("packtype").equalsIgnoreCase(type)) continue;
            // the offer fields and the usage fields (desc, amount left of IntialAmount, expiretime) the list's two views read
            wallet.put(new JSONObject().put("offerid", pack.getString("packid")).put("offername", pack.getString("title"))
                    .put("dispamount", pack.getString("dispamount")).put("expirydate", pack.getString("validity"))
                    .put("desc", pack.getString("title")).put("amount", pack.getString("dispamount"))
                    .put("IntialAmount", pack.getString("dispamount")).put("expiretime", pack.getString("validity")));
        }
        return wallet;
    }

    /** The quota bought in the account's packs of this unit ("1,024 MB"), at least what is left (what came without a pack). */
    static long bought(Account account, String unit, long left) throws Exception {
        long bought = 0;
        for (JSONObject pack : account.packs) {
            String amount = pack.getString("dispamount");
            if (amount.endsWith(" " + unit)) bought += Long.parseLong(amount.replaceAll("[^0-9]", ""));
        }
        return Math.max(bought, left);
    }

    /** An allowance as the balance rows read it: amount left of IntialAmount (plain digits and unit), and its display amount. */
    private static JSONObject allowance(String title, long amount, long initial, String unit) throws Exception {
        return new JSONObject()
                .put("title", title)
                .put("amount", amount + " " + unit)
                .put("IntialAmount", initial + " " + unit)
                .put("packtype", title)
                .put("balance", amount)
                .put("dispamount", amount(amount))
                .put("measure", unit)
                .put("units", unit)
                .put("remainingQuota", amount);
    }

    private static String amount(long value) {
        return NumberFormat.getIntegerInstance(Locale.US).format(value);
    }

    private static JSONObject subscriber(Call call) throws Exception {
        Account account = call.account();
        if (account == null) return Call.sessionExpired();
        JSONArray tiers = call.state.data("vip.json").getJSONArray("tiers");
        synchronized (account) {
            // points earned: those held and those redeemed (the history's vip entries); the tier is the highest they reach.
            // total_points, the VIP page's "Available", are those held: the points the user can spend
            long earned = account.points;
            for (JSONObject entry : account.history) if ("vip".equals(entry.getString("type"))) earned += entry.getLong("amount");
            int tier = 0;
            while (tier + 1 < tiers.length() && tiers.getJSONObject(tier + 1).getLong("tier_points") <= earned) tier++;
            JSONObject next = tiers.optJSONObject(tier + 1);
            String toNext = next == null ? "0" : String.valueOf(next.getLong("tier_points") - earned);
            // the tier's messages (TemplatePackages' flashing line), their points to the next tier filled in
            JSONArray messages = tiers.getJSONObject(tier).optJSONArray("tier_messages");
            return Call.ok("Success")
                    .put("balance", amount(account.balance))
                    .put("current_om_points", String.valueOf(account.points))
                    .put("total_points", String.valueOf(account.points))
                    .put("customer_id", tiers.getJSONObject(tier).getString("customer_id"))
                    .put("customer_tier", tiers.getJSONObject(tier).getString("customer_tier"))
                    .put("customer_tier_desc", tiers.getJSONObject(tier).getString("headertitle"))
                    .put("next_tier_id", next == null ? "" : next.getString("customer_id"))
                    .put("points_to_next_tier", toNext)
                    .put("tier_messages", messages == null ? new JSONArray() : new JSONArray(messages.toString().replace("!POINTS_TO_NEXT_TIER!", toNext)))
                    .put("alert_pop_up", call.state.data("vip.json").getJSONArray("alert_pop_up"));
        }
    }

    /** Banner groups from banners.json; allpromobids lists the groups RequestManager may show. */
    private static JSONObject banners(Call call) throws Exception {
        JSONArray groups = call.state.data("banners.json").getJSONArray("banners");
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < groups.length(); i++) {
            if (i > 0) ids.append(',');
            ids.append(groups.getJSONObject(i).getString("bannerid"));
        }
        return Call.ok("Success")
                .put("banners", groups)
                .put("allpromobids", ids.toString())
                .put("offerbanners", new JSONArray());
    }

    /** The NiNi page's banner strip and cards (NiniFragment, the inbox's banners): banners.json's "nini". */
    private static JSONObject nini(Call call) throws Exception {
        JSONObject nini = call.state.data("banners.json").getJSONObject("nini");
        return Call.ok("Success").put("ninibanners", nini.getJSONArray("ninibanners")).put("cards", nini.getJSONArray("cards"));
    }

    /** Log lines (e.g. the device status from SplashFast) go into the sender's history when logged in. */
    private static JSONObject log(Call call) throws Exception {
        Account account = call.account();
        String line = call.body.optString("from") + ": " + call.body.optString("msg");
        if (account != null) account.record("log", line, 0);
        return Call.ok("Logged").put("logged", line);
    }
}
