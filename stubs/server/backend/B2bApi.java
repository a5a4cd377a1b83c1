// Part of the backend stand-in (see BackendServer): a business (B2B) subscriber's plan, from b2b.json. A subscriber
// whose profile has b2b.json's usertype holds one of its plans (its start plan until he changes it).
// Home/GetB2BExistingPlans lists the plan he holds with its renewal date and actions, and his business account's id
// (b2buniqueid); NewOffers/GetNewOffers (from "b2bchangetype", with that id) lists the plans to change to, his own
// marked isexistingplan; Offer/ChangePlan moves him from the plan he holds (unsubofferid) to another (subofferid),
// records the change and answers his plans as they now are; Offer/Unsubscribe ("from" B2B, the plan's offerid) ends the
// plan he holds at its renewal date (listed as ending then, until a change starts another), recorded and answered with his
// plans as they now are. MyExistingPackListing and ChangePlanDialog send them.
package backend;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

final class B2bApi {

    /** The plan each business subscriber holds, by number, and the day it started. */
    private final Map<String, String> plans = new HashMap<>();
    private final Map<String, Calendar> started = new HashMap<>();

    /** The numbers whose plan ends at its renewal date (unsubscribed). */
    private final Set<String> ending = new HashSet<>();

    private B2bApi() {
    }

    static void register(BackendServer server) {
        B2bApi api = new B2bApi();
        server.register("Home/GetB2BExistingPlans", api::existingPlans);
        server.register("NewOffers/GetNewOffers", api::newOffers);
        server.register("Offer/ChangePlan", api::changePlan);
        server.register("Offer/Unsubscribe", api::unsubscribe);
    }

    /** The caller's plan id, or null when he is no business subscriber. */
    private synchronized String planOf(Account account, JSONObject b2b) throws Exception {
        synchronized (account) {
            if (!b2b.getString("usertype").equals(account.profile.optString("usertype"))) return null;
        }
        if (!plans.containsKey(account.msisdn)) {
            plans.put(account.msisdn, b2b.getString("startplan"));
            started.put(account.msisdn, Calendar.getInstance());
        }
        return plans.get(account.msisdn);
    }

    private static String uniqueId(Account account) {
        return "B2B" + account.msisdn;
    }

    /** The plans the subscriber holds as the plans list shows them: name, renewal date and the actions of b2b.json. */
    private synchronized JSONArray held(Account account, JSONObject b2b) throws Exception {
        JSONObject plan = Call.first(b2b.getJSONArray("plans"), "offerid", planOf(account, b2b));
        return new JSONArray().put(new JSONObject()
                .put("offerid", plan.getString("offerid"))
                .put("offername", plan.getString("offername"))
                .put("expirydate", (ending.contains(account.msisdn) ? "Ends on " : "Renews on ") + renewal(account, b2b))
                .put("btnactions", b2b.getJSONArray("actions")));
    }

    /** The day the plan the subscriber holds renews (or ends), as the list shows it. */
    private String renewal(Account account, JSONObject b2b) throws Exception {
        Calendar renews = (Calendar) started.get(account.msisdn).clone();
        renews.add(Calendar.MONTH, b2b.getInt("months"));
        return new SimpleDateFormat("dd MMM yyyy", Locale.US).format(renews.getTime());
    }

    private JSONObject existingPlans(Call call) throws Exception {
        Account account = call.account();
        if (account == null) return Call.sessionExpired();
        JSONObject b2b = call.state.data("b2b.json");
        if (planOf(account, b2b) == null) return Call.status("1", "Business plans are for business accounts only");
        return Call.ok("Success").put("b2buniqueid", uniqueId(account)).put("data", held(account, b2b));
    }

    private JSONObject newOffers(Call call) throws Exception {
        Account account = call.account();
        if (account == null) return Call.sessionExpired();
        JSONObject b2b = call.state.data("b2b.json");
        String current = planOf(account, b2b);
        if (current == null || !"b2bchangetype".equals(call.body.optString("from"))
                || !uniqueId(account).equals(call.body.optString("uniqueid"))) {
            return Call.status("1", "No plans are available for your account");
        }
        JSONArray offers = b2b.getJSONArray("plans");
        for (int i = 0; i < offers.length(); i++) {
            offers.getJSONObject(i).put("isexistingplan", current.equals(offers.getJSONObject(i).getString("offerid")));
        }
        return Call.ok("Success").put("offers", offers);
    }

    private JSONObject changePlan(Call call) throws Exception {
        Account account = call.account();
        if (account == null) return Call.sessionExpired();
        JSONObject b2b = call.state.data("b2b.json");
        JSONObject plan = Call.first(b2b.getJSONArray("plans"), "offerid", call.body.optString("subofferid"));
        synchronized (this) {
            String current = planOf(account, b2b);
            if (current == null || !current.equals(call.body.optString("unsubofferid"))) {
                return Call.status("1", "Your plan has changed meanwhile, please open your plans again");
            }
            if (plan == null || current.equals(plan.getString("offerid"))) {
                return Call.status("1", "Please choose a plan other than your current one");
            }
            plans.put(account.msisdn, plan.getString("offerid"));
            started.put(account.msisdn, Calendar.getInstance());
            ending.remove(account.msisdn);
        }
        account.record("b2bplan", "Plan changed to " + plan.getString("offername"), 0);
        return Call.ok("Your plan is now " + plan.getString("offername") + ", from today")
                .put("data", held(account, b2b));
    }

    private JSONObject unsubscribe(Call call) throws Exception {
        Account account = call.account();
        if (account == null) return Call.sessionExpired();
        JSONObject b2b = call.state.data("b2b.json");
        JSONObject plan;
        String ends;
        synchronized (this) {
            String current = planOf(account, b2b);
            if (current == null || !"B2B".equals(call.body.optString("from")) || !current.equals(call.body.optString("offerid"))) {
                return Call.status("1", "This plan is not one of your business plans");
            }
            plan = Call.first(b2b.getJSONArray("plans"), "offerid", current);
            ends = renewal(account, b2b);
            if (!ending.add(account.msisdn)) return Call.status("1", "Your plan " + plan.getString("offername") + " already ends on " + ends);
        }
        account.record("b2bplan", "Plan " + plan.getString("offername") + " unsubscribed", 0);
        return Call.ok("Your plan " + plan.getString("offername") + " is unsubscribed and ends on " + ends)
                .put("data", held(account, b2b));
    }
}
