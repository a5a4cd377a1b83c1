// Part of the backend stand-in (see BackendServer): the usage history of UsageHistory/DailyUsageChild
// (transactions/getdatatrans, getvoicetrans, getsmstrans), the records of usage.json on the day asked
// ("daysago" counts back from today).
package backend;

import java.time.LocalDate;

import org.json.JSONArray;
import org.json.JSONObject;

final class UsageApi {

    private UsageApi() {
    }

    static void register(BackendServer server) {
        server.register("transactions/getdatatrans", call -> day(call, "data_trans"));
        server.register("transactions/getvoicetrans", call -> day(call, "voice_trans"));
        server.register("transactions/getsmstrans", call -> day(call, "sms_trans"));
    }

    private static JSONObject day(Call call, String kind) throws Exception {
        if (call.account() == null) return Call.sessionExpired();
        String date = call.body.optString("startdate");
        JSONArray records = call.state.data("usage.json").getJSONArray(kind);
        JSONArray trans = new JSONArray();
        for (int i = 0; i < records.length(); i++) {
            JSONObject record = records.getJSONObject(i);
            if (!LocalDate.now().minusDays(record.getInt("daysago")).toString().equals(date)) continue;
            trans.put(new JSONObject()
                    .put("startime", date + " " + record.getString("start"))
                    .put("endtime", date + " " + record.getString("end"))
                    .put("volume", record.optString("volume"))
                    .put("bpartyno", record.optString("bpartyno"))
                    .put("amount", record.getString("amount")));
        }
        if (trans.length() == 0) return Call.status("1", "No usage on this day");
        return Call.ok("Success").put("trans", trans)
                .put("totalvolume", trans.length() + " records").put("totalamount", "");
    }
}
