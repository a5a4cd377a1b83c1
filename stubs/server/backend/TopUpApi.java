// Part of the backend stand-in (see BackendServer): the top-up screen's options and the top-up history.
// topup/gettopupdenominationsnew answers the payment tabs and amounts of topup.json;
// TopUp/TopUpPaymentHistory lists the caller's top-ups (what VoucherApi and the payments recorded as
// "topup"), newest first, as the history screen reads them (history[0].List[].Data).
// The agent top-up of a scanned QR (TopUpFragmentNew, the agent API's topup/topupdetails, packdetails/*,
// otherpacks/* and ScanQR/*) answers topup.json's "agent" operators (each with its icon, pages/operators/*.png) and offers; a top-up or a pack is paid
// from the caller's M-Pitesan wallet and goes to the number typed (main balance or packs when the
// operator is this one, id "1"); too little in the wallet is refused. scanqr/mptconsumerOrAgent answers who holds a
// scanned QR's number (the agent "scanned" list: its user type, name and, for an agent, the link to its top-up).
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

final class TopUpApi {

    private TopUpApi() {
    }

    static void register(BackendServer server) {
        server.register("topup/gettopupdenominationsnew", TopUpApi::denominations);
        server.register("TopUp/TopUpPaymentHistory", TopUpApi::history);
        server.register("topup/topupdetails", call -> FastPacksApi.details(call).put("data", agent(call).getJSONArray("packs")));
        server.register("packdetails/BuyPacksTabOrder", call -> Call.ok("").put("tabs", agent(call).getJSONArray("tabs")));
        server.register("packdetails/GetNewOffers", call -> Call.ok("").put("offerType", agent(call).getJSONArray("offers")));
        server.register("otherpacks/GetOtherDataPacks", call -> Call.ok("").put("offerType", agent(call).getJSONArray("offers")));
        server.register("ScanQR/TopupRequest", call -> agentPayment(call, null));
        server.register("ScanQR/BuypackRequest", call -> agentPayment(call, call.body.optString("offerid")));
        server.register("scanqr/mptconsumerOrAgent", TopUpApi::scannedHolder);
    }

    /** A scanned QR's number (mptconsumerOrAgent): its holder in topup.json's agent "scanned" list, an agent with the link to its top-up. */
    private static JSONObject scannedHolder(Call call) throws Exception {
        if (call.account() == null) return Call.sessionExpired();
        String number = BackendState.normalize(call.decryptWithToken(call.body.optString("mobileno")));
        JSONArray scanned = agent(call).getJSONArray("scanned");
        for (int i = 0; i < scanned.length(); i++) {
            JSONObject holder = scanned.getJSONObject(i);
            if (BackendState.normalize(holder.getString("mobileno")).equals(number)) {
                return Call.ok("").put("usertype", holder.getString("usertype")).put("name", holder.getString("name"))
                        .put("deeplink", holder.optString("deeplink"));
            }
        }
        return Call.status("1", "This QR code is not an M-Pitesan account");
    }

    private static JSONObject denominations(Call call) throws Exception {
        JSONObject data = call.state.data("topup.json");
        return Call.ok("").put("tabs", data.getJSONArray("tabs")).put("mpitesen", data.getJSONArray("mpitesen"))
                .put("creditdebit", data.getJSONArray("creditdebit"));
    }

    private static JSONObject history(Call call) throws Exception {
        Account account = call.account();
        if (account == null) return Call.sessionExpired();
        JSONArray list = new JSONArray();
        synchronized (account) {
            for (int i = account.history.size() - 1; i >= 0; i--) {
                JSONObject entry = account.history.get(i);
                if (!"topup".equals(entry.optString("type"))) continue;
                list.put(new JSONObject().put("Data", new JSONObject()
                        .put("datetime", entry.optString("date"))
                        .put("action", entry.optString("desc") + " " + entry.optLong("amount") + " Ks")));
            }
        }
        return Call.ok(list.length() == 0 ? "You have no top-ups yet" : "Success").put("history", new JSONArray().put(new JSONObject().put("List", list)));
    }

    private static JSONObject agent(Call call) throws Exception {
        return call.state.data("topup.json").getJSONObject("agent");
    }

    /** A top-up (offerId null) or the agent offer offerId for receivermobileno, paid from the wallet. */
    private static JSONObject agentPayment(Call call, String offerId) throws Exception {
        Account payer = call.account();
        if (payer == null) return Call.sessionExpired();
        JSONObject offer = null;
        if (offerId != null) {
            JSONArray types = agent(call).getJSONArray("offers");
            for (int i = 0; i < types.length(); i++) {
                JSONArray offers = types.getJSONObject(i).getJSONArray("offers");
                for (int j = 0; j < offers.length(); j++) {
                    if (offers.getJSONObject(j).getString("offerid").equals(offerId)) offer = offers.getJSONObject(j);
                }
            }
            if (offer == null) return Call.status("1", "This pack is not available");
        }
        String digits = (offer == null ? call.decryptWithToken(call.body.optString("amount")) : offer.getString("amount"))
                .replaceAll("[^0-9]", "");
        long amount = digits.isEmpty() ? 0 : Long.parseLong(digits);
        if (amount <= 0) return Call.status("1", "Please enter a valid amount");
        Account receiver = call.state.account(call.decryptWithToken(call.body.optString("receivermobileno")));
        JSONArray packs = agent(call).getJSONArray("packs");
        boolean ours = false;
        for (int i = 0; i < packs.length(); i++) {
            JSONObject pack = packs.getJSONObject(i);
            if (pack.getString("opid").equals(call.body.optString("opid"))) ours = "1".equals(pack.getString("id"));
        }
        String what = offer == null ? "Top-up " + amount + " Ks" : offer.getString("offername");
        synchronized (payer) {
            if (payer.wallet < amount) return Call.status("1", "Your M-Pitesan balance is not enough");
            payer.wallet -= amount;
        }
        synchronized (receiver) {
            if (ours && offer == null) receiver.topUp(amount, what + " by agent");
            if (ours && offer != null) {
                receiver.packs.add(new JSONObject().put("packid", offerId).put("packtype", offer.getString("packtype"))
                        .put("title", what).put("dispamount", what).put("validity", offer.optString("offerdesc")));
            }
            if (!ours || offer != null) receiver.record(offer == null ? "topup" : "pack", what + " by agent", amount);
        }
        return Call.ok("Successful").put("title", what).put("shortdesc", "For " + receiver.msisdn).put("validity", "")
                .put("data", new JSONArray().put(new JSONObject().put("name", "Amount").put("value", amount + " Ks"))
                        .put(new JSONObject().put("name", "M-Pitesan balance").put("value", payer.wallet + " Ks")));
    }
}
