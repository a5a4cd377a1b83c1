// Part of the backend stand-in (see BackendServer): the daily visit reward (home/appvisitmysteryreward).
// "check" (with the segment id) answers today's reward and whether it was collected; "activate" with
// the transid that check gave adds the points once; a collected day answers isrewardcollected "1",
// and a second activate of the day, or an unknown transid, is refused.
package backend;

import java.time.LocalDate;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONObject;

final class DailyRewardApi {

    static final long POINTS = 50;
    /** Per account: the day of its last collected reward, and the transid its last check gave. */
    private static final Map<Account, String> collected = new WeakHashMap<>();
    private static final Map<Account, String> offered = new WeakHashMap<>();

    private DailyRewardApi() {
    }

    static void register(BackendServer server) {
        server.register("home/appvisitmysteryreward", DailyRewardApi::reward);
    }

    private static synchronized JSONObject reward(Call call) throws Exception {
        Account account = call.account();
        if (account == null) return Call.sessionExpired();
        String today = LocalDate.now().toString();
        boolean done = today.equals(collected.get(account));
        if ("activate".equalsIgnoreCase(call.body.optString("reqtype"))) {
            if (done || !call.body.optString("transid").equals(offered.get(account))) {
                return Call.status("1", "Today's reward was already collected");
            }
            collected.put(account, today);
            account.points += POINTS;
            account.record("dailyreward", "Daily visit reward " + POINTS + " points", POINTS);
            return answer(call, "1", "Your " + POINTS + " points were added");
        }
        offered.put(account, "DR" + account.msisdn + today.replace("-", "") + call.body.optString("segmentid"));
        return answer(call, done ? "1" : "0", done ? "You have collected today's reward, come back tomorrow"
                : "You won " + POINTS + " points");
    }

    private static JSONObject answer(Call call, String isCollected, String message) throws Exception {
        return Call.ok("Success").put("message", message).put("promodesc", "<b>Come back tomorrow</b> for another gift")
                .put("transid", offered.get(call.account())).put("isrewardcollected", isCollected)
                .put("reward", POINTS + " points").put("img_open", "").put("img_close", "");
    }
}
