// Part of the backend stand-in (see BackendServer): one subscriber's state on the operator's side:
// main balance (Ks), allowances, points, active packs, sub-accounts, services, M-Pitesan PIN, profile and history.
// Endpoints change it through these fields and record() what happened.
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Account {

    public final String msisdn;
    public long balance;
    public long dataMb;
    public long voiceMin;
    public long sms;
    public long bonus;
    public long points;
    /** M-Pitesan wallet balance (Ks), which send money moves. */
    public long wallet;
    public String mpin = "";
    /** What a loan leaves owed, amount and fee (LoanApi), until top-ups pay it off. */
    public long loanOwed;
    /** The config's top-up zip is offered as the web top-up page (topupnative N) to this subscriber; else native. */
    public boolean webTopUp;
    /** The M-Pitesan wallet's level the profile answers: 3 fully registered, 0 a wallet not yet active. */
    public int walletLevel = 3;
    /** The VIP offer categories the subscriber chose, their ids comma-joined as the app sends them (VipApi). */
    public String vipCategories = "";
    /** A broadband (Supernet) line the operator holds locked: its active packs answer the lock (SupernetApi); false unless a test sets it. */
    public boolean supernetLocked;
    /** A broadband mini line (a data-only Supernet SIM): linked, it is listed as supernetmini and its balance answers its data left (SupernetApi); false unless a test sets it. */
    public boolean supernetMini;
    public final JSONObject profile;
    public final List<JSONObject> packs = new ArrayList<>();
    public final List<JSONObject> subAccounts = new ArrayList<>();
    /** The services held, each its id and name; a partner's (external) one also its apitype. */
    public final List<JSONObject> services = new ArrayList<>();
    /** Read by tests while a request adds to it. */
    public final List<JSONObject> history = new java.util.concurrent.CopyOnWriteArrayList<>();

    Account(String msisdn, JSONObject template) throws Exception {
        this.msisdn = msisdn;
        balance = template.getLong("balance");
        dataMb = template.getLong("data_mb");
        voiceMin = template.getLong("voice_min");
        sms = template.getLong("sms");
        bonus = template.getLong("bonus");
        points = template.getLong("points");
        wallet = template.optLong("wallet");
        profile = new JSONObject(template.getJSONObject("profile").toString());
        JSONArray startPacks = template.getJSONArray("packs");
        for (int i = 0; i < startPacks.length(); i++) {
            packs.add(new JSONObject(startPacks.getJSONObject(i).toString()));
        }
    }

    /** The number as the app shows it after login: country code first. */
    public String fullNumber() {
        return "95" + msisdn;
    }

    public synchronized void record(String type, String description, long amount) throws Exception {
        history.add(new JSONObject()
                .put("type", type)
                .put("desc", description)
                .put("amount", amount)
                .put("balance", balance)
                .put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date())));
    }

    /** A top-up of amount, recorded as description: as the operator recovers a loan, it first pays off what is owed. */
    public synchronized void topUp(long amount, String description) throws Exception {
        long repaid = Math.min(loanOwed, amount);
        loanOwed -= repaid;
        balance += amount - repaid;
        record("topup", description, amount);
    }

    /** Copies the listed fields the request carries into the profile. */
    public synchronized void updateProfile(JSONObject request, String... fields) throws Exception {
        for (String field : fields) {
            if (request.has(field)) profile.put(field, request.optString(field));
        }
    }

    public synchronized JSONObject profileCopy() throws Exception {
        JSONObject copy = new JSONObject(profile.toString());
        copy.put("msisdn", fullNumber());
        return copy;
    }
}
