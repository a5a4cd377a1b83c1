// Part of the backend stand-in (see BackendServer): top-up by voucher. topup/TopUpMyNumber
// (ApiRequests.topUpMyNumber, the report form's damaged-voucher top-up) takes the voucher's 16-digit
// PIN; a PIN of vouchers.json not used before adds its amount to the caller's balance, and the answer
// carries the top-up reward as the report form reads it ("topupShake", its reward popup) and as the top-up
// screen's success dialog does ("promo": title, button text, link), with the packs.json offers a voucher of vouchers.json names by id. Any other PIN is refused.
// topup/topupothernumber (TopUpNative, Pelnora.validateVoucher) tops up the number it carries, encrypted
// with the key those callers give, from the voucher in the same way.
// damagevoucher/rechargevoucher (the report form's damaged-voucher top-up, ApiRequests.damageVoucherRecharge) takes a
// voucher of vouchers.json's "damaged" by its serial and first 8 digits (encrypted with the token's even characters):
// its amount goes once to the number the form names; an unknown or used one is refused.
package backend;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import app.core.Rc4Codec;

final class VoucherApi {

    /** The PINs already redeemed, by anyone. */
    private final Set<String> used = new HashSet<>();

    private VoucherApi() {
    }

    static void register(BackendServer server) {
        VoucherApi api = new VoucherApi();
        server.register("topup/TopUpMyNumber", call -> call.account() == null ? Call.sessionExpired() : api.topUp(call, call.account()));
        server.register("topup/topupothernumber", api::topUpOtherNumber);
        server.register("damagevoucher/rechargevoucher", call -> call.account() == null ? Call.sessionExpired() : api.damaged(call));
    }

    private JSONObject topUpOtherNumber(Call call) throws Exception {
        if (call.account() == null) return Call.sessionExpired();
        String number = new Rc4Codec("REPLACE_WITH_ENCRYPTION_KEY").decrypt(call.body.optString("mobile"));
        if (!number.matches("\\+?[0-9]+")) return Call.status("1", "Please enter a valid mobile number");
        return topUp(call, call.state.account(number));
    }

    /** Redeems the request's voucher PIN for account's balance. */
    private JSONObject topUp(Call call, Account account) throws Exception {
        String pin = call.body.optString("pin");
        JSONObject data = call.state.data("vouchers.json");
        JSONArray vouchers = data.getJSONArray("vouchers");
        for (int i = 0; i < vouchers.length(); i++) {
            JSONObject voucher = vouchers.getJSONObject(i);
            if (!voucher.optString("pin").equals(pin)) continue;
            synchronized (used) {
                if (!used.add(pin)) return Call.status("1", "This voucher has already been used");
            }
            long amount = voucher.getLong("amount");
            account.topUp(amount, "Voucher top-up");
            JSONArray ids = voucher.optJSONArray("offers"), offers = ids == null ? null : new JSONArray();
            for (int j = 0; ids != null && j < ids.length(); j++) offers.put(PacksApi.offer(call, ids.getString(j)));
            JSONObject reward = data.getJSONObject("reward");
            String number = account == call.account() ? "" : " for 0" + account.msisdn;
            return Call.ok("Your top-up of " + amount + " Ks" + number + " is successful")
                    .put("topupamount", String.valueOf(amount)).put("offers", offers)
                    .put("topupShake", reward).put("promo", new JSONObject().put("title", reward.getString("promo_text"))
                            .put("btntxt", reward.getString("btn_text")).put("url", reward.getString("url")));
        }
        return Call.status("1", "Invalid voucher PIN");
    }

    /** A damaged voucher, known by its serial and its first 8 digits (the form's 16 places, "$" where none is typed). */
    private JSONObject damaged(Call call) throws Exception {
        Rc4Codec codec = call.evenKey();
        String serial = codec.decrypt(call.body.optString("serialno"));
        JSONObject voucher = Call.first(call.state.data("vouchers.json").getJSONArray("damaged"), "serial", serial);
        if (voucher == null || !codec.decrypt(call.body.optString("vouchercode")).startsWith(voucher.getString("digits"))) {
            return Call.status("1", "No voucher has this serial number and these digits");
        }
        synchronized (used) {
            if (!used.add(serial)) return Call.status("1", "This voucher has already been used");
        }
        Account account = call.state.account(codec.decrypt(call.body.optString("custmsisdn")));
        long amount = voucher.getLong("amount");
        account.topUp(amount, "Damaged voucher top-up");
        String number = account == call.account() ? "" : " for 0" + account.msisdn;
        return Call.ok("Your top-up of " + amount + " Ks" + number + " is successful").put("topupamount", String.valueOf(amount));
    }
}
