// Part of the backend stand-in (see BackendServer): the app's server-side settings, each from its data
// file: app strings (appstrings/getappkeys), splash screens, page refresh times, the host table
// (authentication/getiplist, read by AppDomains), in-app zips and the bottom bar (Authentication/GetFooter).
package backend;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

final class ConfigApi {

    private ConfigApi() {
    }

    static void register(BackendServer server) {
        server.register("appstrings/getappkeys", call -> Call.ok("Success").put("data", call.state.data("appstrings.json")));
        server.register("Authentication/GetSplashScreen", ConfigApi::splash);
        server.register("Authentication/GetRefreshTimes", ConfigApi::refreshTimes);
        server.register("authentication/getiplist", ConfigApi::hosts);
        server.register("Authentication/GetInAppZipConfigs", ConfigApi::zips);
        server.register("Authentication/GetFooter", call -> Call.ok("Success")
                .put("footer", call.state.data("footer.json"))
                .put("footerrefreshtime", call.state.version("footer.json")));
    }

    private static JSONObject splash(Call call) throws Exception {
        JSONObject splash = call.state.data("splash.json");
        JSONObject answer = Call.ok("Success");
        for (Iterator<String> keys = splash.keys(); keys.hasNext(); ) {
            String key = keys.next();
            answer.put(key, splash.get(key));
        }
        return answer;
    }

    /** Each page's and item's refresh time is the version of the data file that serves it. */
    private static JSONObject refreshTimes(Call call) throws Exception {
        JSONObject sources = call.state.data("refreshtimes.json");
        JSONArray pages = new JSONArray();
        JSONObject pageFiles = sources.getJSONObject("pages");
        for (Iterator<String> ids = pageFiles.keys(); ids.hasNext(); ) {
            String id = ids.next();
            pages.put(new JSONObject().put("pageid", id).put("pagerefreshtime", call.state.version(pageFiles.getString(id))));
        }
        JSONArray items = new JSONArray();
        JSONObject itemFiles = sources.getJSONObject("items");
        for (Iterator<String> ids = itemFiles.keys(); ids.hasNext(); ) {
            String id = ids.next();
            items.put(new JSONObject().put("itemid", id).put("itemrefreshtime", call.state.version(itemFiles.getString(id))));
        }
        return Call.ok("Success").put("data", pages).put("itemsrefreshdata", items);
    }

    /** Hosts as they are; vendor keys encrypted with oddChars(caller's token), as AppDomains decrypts them. */
    private static JSONObject hosts(Call call) throws Exception {
        JSONObject table = call.state.data("iplist.json");
        JSONObject answer = Call.ok("Success");
        JSONObject hosts = table.getJSONObject("hosts");
        for (Iterator<String> keys = hosts.keys(); keys.hasNext(); ) {
            String key = keys.next();
            answer.put(key, hosts.getString(key));
        }
        JSONArray vendorKeys = table.getJSONArray("vendorkeys");
        for (int i = 0; i < vendorKeys.length(); i++) {
            JSONObject entry = vendorKeys.getJSONObject(i);
            entry.put("value", call.encryptWithToken(entry.getString("value")));
        }
        return answer.put("vendorkeys", vendorKeys);
    }

    /** The offline web zips of appconfig.json, paths encrypted with oddChars(X-IMI-UID) as AppConfigParser reads them. */
    private static JSONObject zips(Call call) throws Exception {
        return Call.ok("Success").put("zipFileInfos", zipInfos(call, call.state.data("appconfig.json")));
    }

    static JSONArray zipInfos(Call call, JSONObject config) throws Exception {
        JSONArray zips = config.getJSONArray("zipFileInfos");
        for (int i = 0; i < zips.length(); i++) {
            JSONObject zip = zips.getJSONObject(i);
            zip.put("path", call.encryptWithUid(zip.optString("path")));
            zip.put("updatedpath", call.encryptWithUid(zip.optString("updatedpath")));
            if ("7".equals(zip.optString("id")) && call.account() != null && call.account().webTopUp) zip.put("topupnative", "N");
        }
        return zips;
    }
}
