// Part of the backend stand-in (see BackendServer): buying a pack from the main balance, as
// PackActivationHandler sends it: Notification/PushNotification (the offer a deeplink or push names,
// by id), NativePayments/VerifyOfferEligibilityV1 (BuyPackRequests, before the confirmation) and
// OfferActivation/SetOffer (the purchase, answered with the receipt TransactionReceipt shows, and a pack's game, its status
// also under "xml" for the special offers page; from
// SubAcNewPackages, for a linked sub-account, charged to the main balance). OfferActivation/SetOfferWithReward buys a pack with rewards, answered with its scratch card too. OfferActivation/SetOfferOnLoanAct buys a
// suggested offer (the seven-step one of a 4012 answer, or one it marks isDirectOfferAct 0) from the balance, or on a loan of its price when the balance is short;
// OfferActivation/getOfferOnLoanActStatus answers whether that offer's pack is active. The offers are those of packs.json; appconfig.json's
// exclOfferIdsNpp lists them but P0701, so the app confirms and buys them itself; P0701 it buys in the payment panel.
// Subscription/Sub subscribes to a service plan of packs.json's "services" (a service banner's double consent, a fun tone's
// plan), charged to the main balance, and holds it (Account.services); a fun tone's push (notifytype funtone/funtonesong)
// answers that tone's plans. Subscription/MyServices lists the services held (my packs' Services tab), ExternalSubscription/
// ExternalSubscription those of them a partner runs (an "apitype"); Subscription/UnSub ("sid") and
// ExternalSubscription/ExternalUnsubscription ("exid") end one.
package backend;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

final class PacksApi {

    private PacksApi() {
    }

    static void register(BackendServer server) {
        server.register("Notification/PushNotification", PacksApi::offers);
        server.register("NativePayments/VerifyOfferEligibilityV1", PacksApi::eligibility);
        server.register("OfferActivation/SetOffer", PacksApi::setOffer);
        server.register("OfferActivation/SetOfferWithReward", PacksApi::setOfferWithReward);
        server.register("Subscription/Sub", PacksApi::subscribe);
        server.register("Subscription/MyServices", call -> services(call, false));
        server.register("ExternalSubscription/ExternalSubscription", call -> services(call, true));
        server.register("Subscription/UnSub", call -> unsubscribe(call, call.body.optString("sid")));
        server.register("ExternalSubscription/ExternalUnsubscription", call -> unsubscribe(call, call.body.optString("exid")));
        server.register("offeractivation/SetOfferOnLoanAct", PacksApi::buyOnLoan);
        server.register("offeractivation/getOfferOnLoanActStatus", PacksApi::onLoanStatus);
    }

    /** The offer of packs.json with that id (or that gift id, "giftpackid"); null when there is none. */
    static JSONObject offer(Call call, String offerId) throws Exception {
        JSONArray offers = call.state.data("packs.json").getJSONArray("offers");
        for (int i = 0; i < offers.length(); i++) {
            JSONObject offer = offers.getJSONObject(i);
            if (offer.getString("offerid").equalsIgnoreCase(offerId.trim())
                    || !offer.optString("giftpackid").isEmpty() && offer.getString("giftpackid").equalsIgnoreCase(offerId.trim())) return offer;
        }
        return null;
    }

    /** The offers named in "ids" (comma separated), for the page that asked ("notifytype"); a fun tone's, its plans. */
    private static JSONObject offers(Call call) throws Exception {
        if (call.account() == null) return Call.sessionExpired();
        if (call.body.optString("notifytype").startsWith("funtone")) return tonePlans(call, call.body.optString("ids"));
        JSONArray found = new JSONArray();
        for (String id : call.body.optString("ids").split(",")) {
            JSONObject offer = offer(call, id);
            if (offer != null) found.put(offer);
        }
        if (found.length() == 0) return Call.status("1", "This offer is not available any more");
        return Call.ok("Success").put("offers", found);
    }

    /** A fun tone's plans, its services of that id in packs.json: "subtypes" D, W, M and each plan's price under its planid. */
    private static JSONObject tonePlans(Call call, String toneId) throws Exception {
        JSONArray services = call.state.data("packs.json").getJSONArray("services");
        JSONObject plans = new JSONObject();
        StringBuilder subtypes = new StringBuilder();
        for (int i = 0; i < services.length(); i++) {
            JSONObject service = services.getJSONObject(i);
            if (!service.getString("serviceid").equals(toneId)) continue;
            subtypes.append(subtypes.length() == 0 ? "" : ",").append(service.getString("planid").substring(0, 1).toUpperCase(Locale.ROOT));
            plans.put(service.getString("planid"), service.getLong("price") + " Ks").put("status_desc", "Subscribe to " + service.getString("servicename") + "?");
        }
        if (subtypes.length() == 0) return Call.status("1", "This tone is not available any more");
        return plans.put("status_code", "0").put("subtypes", subtypes.toString());
    }

    private static JSONObject eligibility(Call call) throws Exception {
        if (call.account() == null) return Call.sessionExpired();
        if (offer(call, call.body.optString("offerid")) == null && SwitchApi.offer(call, call.body.optString("offerid")) == null) {
            return Call.status("1", "This offer is not available for your number");
        }
        return Call.ok("Eligible").put("reftransid", Long.toString(System.nanoTime(), 36));
    }

    static JSONObject buy(Call call) throws Exception {
        return buy(call, "");
    }

    /** buy's answer, its status also under "xml", where the special offers page (SpecialPackages) reads it. */
    private static JSONObject setOffer(Call call) throws Exception {
        JSONObject answer = buy(call);
        return answer.put("xml", Call.status(answer.getString("status_code"), answer.getString("status_desc")));
    }

    /** A pack with rewards (packs.json's "rewards" Y) bought as buy does, with its reward (its "rewardoffer", a scratch card). */
    private static JSONObject setOfferWithReward(Call call) throws Exception {
        JSONObject answer = buy(call);
        JSONObject offer = offer(call, call.body.optString("offerid"));
        return "0".equals(answer.getString("status_code")) ? answer.putOpt("rewardoffer", offer.optJSONObject("rewardoffer")) : answer;
    }

    /**
     * Charges the main balance the offer's price and adds the pack; 4012 when the balance is short, with the offer's
     * suggested offers. A gift (giftTo, the friend's number; else "") adds the pack to the friend's number.
     */
    static JSONObject buy(Call call, String giftTo) throws Exception {
        Account account = call.account();
        if (account == null) return Call.sessionExpired();
        JSONObject offer = offer(call, call.body.optString("offerid"));
        if (offer == null) return Call.status("1", "This offer is not available for your number");
        long price = offer.getLong("amount");
        String name = offer.getString("offername");
        // a linked number's pack (issubacc 1, subaccno encrypted with the token) lands on that number, paid from this balance
        Account holder = giftTo.isEmpty() ? account : call.state.account(giftTo);
        if (giftTo.isEmpty() && "1".equals(call.body.optString("issubacc"))) {
            String number = BackendState.normalize(call.decryptWithToken(call.body.optString("subaccno")));
            if (AccountsApi.find(account, number) == null) return Call.status("1", "This number is not linked to your account");
            holder = call.state.account(number);
        }
        synchronized (account) {
            if (account.balance < price) {
                JSONObject first = offer.has("suggestedoffers") ? offer.getJSONArray("suggestedoffers").getJSONObject(0) : new JSONObject();
                return Call.status("4012", String.format(Locale.US,
                        "Your main balance (%d Ks) is not enough to buy %s (%d Ks). Please top up and try again.",
                        account.balance, name, price)).put("suggestedOffers", offer.optJSONArray("suggestedoffers"))
                        .put("loanbtntxt", first.optBoolean("isoomanji") ? "Buy on loan" : "Buy") // a seven-step suggestion is bought on loan
                        // one bought through the loan request (isDirectOfferAct 0) is named there by its packtid
                        .putOpt("isDirectOfferAct", first.opt("isDirectOfferAct")).putOpt("packtid", first.opt("packtid"));
            }
            account.balance -= price;
            addPack(holder, offer);
        }
        String done = (giftTo.isEmpty() ? "You have bought " + name : "You have gifted " + name + " to " + holder.fullNumber())
                + ". It is valid for " + offer.getString("validity") + ".";
        // a pack with a game (packs.json's "game") offers it with the purchase
        return Call.ok(done).put("gamePlayDetails", offer.optJSONObject("game")).put("receipt", new JSONObject().put("status", "0").put("title", name)
                .put("subtitle", done).put("data", new JSONArray()
                        .put(new JSONObject().put("name", "Amount").put("value", price + " Ks"))
                        .put(new JSONObject().put("name", "Main balance").put("value", account.balance + " Ks"))));
    }

    /**
     * The offer "packtid" from the main balance when it covers the price, else on a loan of the price, owed until top-ups
     * repay it (Account.loanOwed); refused while a loan is still owed.
     */
    private static JSONObject buyOnLoan(Call call) throws Exception {
        Account account = call.account();
        if (account == null) return Call.sessionExpired();
        JSONObject offer = offer(call, call.body.optString("packtid"));
        if (offer == null) return Call.status("1", "This offer is not available for your number");
        long price = offer.getLong("amount");
        String name = offer.getString("offername");
        synchronized (account) {
            if (account.balance >= price) {
                account.balance -= price;
            } else if (account.loanOwed > 0) {
                return Call.status("1", String.format(Locale.US, "Your main balance (%d Ks) is not enough to buy %s and your loan of %d Ks"
                        + " is not repaid yet. Please top up and try again.", account.balance, name, account.loanOwed));
            } else {
                account.loanOwed += price;
            }
            addPack(account, offer);
        }
        return Call.ok("Your " + name + " is being activated.").put("status_title", name);
    }

    /** Whether the pack of the offer "packtid" is active: its name, price and the date it ends (its validity from now). */
    private static JSONObject onLoanStatus(Call call) throws Exception {
        Account account = call.account();
        if (account == null) return Call.sessionExpired();
        JSONObject offer = offer(call, call.body.optString("packtid"));
        if (offer == null || account.packs.stream().noneMatch(pack -> pack.optString("packid").equals(offer.optString("offerid")))) {
            return Call.status("1", "This offer is not active on your number");
        }
        long days = Long.parseLong(offer.getString("validity").split(" ")[0]);
        return Call.ok("You have bought " + offer.getString("offername") + ".").put("offername", offer.getString("offername"))
                .put("amount", offer.getString("amount") + " Ks").put("validity", new java.text.SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US)
                        .format(new java.util.Date(System.currentTimeMillis() + days * 86_400_000L)));
    }

    /** Adds the offer's pack and allowances to the account, bought for its price (held by the caller). */
    static void addPack(Account account, JSONObject offer) throws Exception {
        account.dataMb += offer.optLong("data_mb");
        account.voiceMin += offer.optLong("voice_min");
        account.packs.add(new JSONObject()
                .put("packid", offer.getString("offerid"))
                .put("packtype", offer.getString("packtype"))
                .put("title", offer.getString("offername"))
                .put("dispamount", offer.getString("allowance"))
                .put("validity", offer.getString("validity")));
        account.record("pack", "Bought " + offer.getString("offername"), -offer.getLong("amount"));
    }

    /** Charges the plan's daily price for the service ("sid", "planid") and records the subscription. */
    private static JSONObject subscribe(Call call) throws Exception {
        Account account = call.account();
        if (account == null) return Call.sessionExpired();
        JSONArray services = call.state.data("packs.json").getJSONArray("services");
        for (int i = 0; i < services.length(); i++) {
            JSONObject service = services.getJSONObject(i);
            if (!service.getString("serviceid").equals(call.body.optString("sid")) || !service.getString("planid").equals(call.body.optString("planid"))) continue;
            synchronized (account) {
                if (account.balance < service.getLong("price")) return Call.status("1", "Your balance is too low for " + service.getString("servicename"));
                account.balance -= service.getLong("price");
                account.record("service", service.getString("servicename"), -service.getLong("price"));
                account.services.add(new JSONObject().put("id", service.getString("serviceid")).put("name", service.getString("servicename")));
            }
            return Call.ok("You have subscribed to " + service.getString("servicename") + ".");
        }
        return Call.status("1", "This service is not available");
    }

    /**
     * The services held: the operator's under "service", or (external) a partner's ones, those with an apitype, as the
     * bare list ExternalSubscription answers, each with its own status.
     */
    private static Object services(Call call, boolean external) throws Exception {
        Account account = call.account();
        if (account == null) return Call.sessionExpired();
        JSONArray held = new JSONArray();
        synchronized (account) {
            for (JSONObject service : account.services) {
                if (service.optString("apitype").isEmpty() == external) continue;
                held.put(external ? new JSONObject(service.toString()).put("status_code", "0") : service);
            }
        }
        if (external) return held;
        return Call.ok(held.length() == 0 ? "You have no services" : "Success").put("service", held);
    }

    /** Ends the service held under that id. */
    private static JSONObject unsubscribe(Call call, String id) throws Exception {
        Account account = call.account();
        if (account == null) return Call.sessionExpired();
        synchronized (account) {
            for (JSONObject service : account.services) {
                if (!service.getString("id").equals(id)) continue;
                account.services.remove(service);
                return Call.ok("You have unsubscribed from " + service.getString("name") + ".");
            }
        }
        return Call.status("1", "You do not have this service");
    }
}
