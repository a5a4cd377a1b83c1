// Part of the backend stand-in (see BackendServer): login. Authentication/gettoken (header login, which
// also carries the app configuration), Authentication/SendOTP, ReSendOTP and ValidateOTP (login by
// number and OTP), as SplashFast, Registration and AppConfigParser send and read them.
package backend;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONObject;

final class AuthApi {

    private AuthApi() {
    }

    static void register(BackendServer server) {
        server.register("Authentication/gettoken", AuthApi::token);
        server.register("Authentication/SendOTP", AuthApi::sendOtp);
        server.register("Authentication/ReSendOTP", AuthApi::resendOtp);
        server.register("Authentication/ValidateOTP", AuthApi::validateOtp);
    }

    /**
     * A live token keeps its login; without one, a number the mobile network reports is logged in
     * (header login); otherwise status 1 sends the app to login by OTP. The app configuration is in
     * every answer.
     */
    private static JSONObject token(Call call) throws Exception {
        JSONObject answer = appConfig(call);
        String token = call.header("X-IMI-OAUTH");
        Account account = call.account();
        if (account == null && !call.state.networkSubscriber().isEmpty()) {
            token = call.state.login(call.state.networkSubscriber());
            account = call.state.accountForToken(token);
        }
        if (account == null) {
            return merge(answer, Call.status("1", "Your number could not be identified, please log in"));
        }
        merge(answer, Call.ok("Success"));
        loginFields(answer, account);
        answer.put("oauth", token);
        answer.put("mobileno", call.encryptWithUid(account.fullNumber()));
        return answer;
    }

    private static JSONObject sendOtp(Call call) throws Exception {
        String msisdn;
        if (call.body.has("mobile")) {
            msisdn = BackendState.normalize(call.decryptWithUid(call.body.optString("mobile")));
        } else {
            Account account = call.account();
            if (account == null) return Call.sessionExpired();
            msisdn = account.msisdn;
        }
        if (msisdn.length() < 7 || msisdn.length() > 10) {
            return Call.status("1", "Please enter a valid mobile number");
        }
        String transid = call.state.sendOtp(msisdn);
        return Call.ok("An OTP has been sent to " + msisdn).put("transid", transid);
    }

    private static JSONObject resendOtp(Call call) throws Exception {
        String transid = call.body.optString("transid");
        if (!call.state.resendOtp(transid)) {
            return Call.status("1009", "The OTP request has expired, please request a new OTP");
        }
        return Call.ok("A new OTP has been sent").put("transid", transid);
    }

    private static JSONObject validateOtp(Call call) throws Exception {
        String msisdn = call.decryptWithUid(call.body.optString("mobile"));
        String code = call.decryptWithUid(call.body.optString("otp"));
        String result = call.state.checkOtp(call.body.optString("transid"), msisdn, code);
        if ("1012".equals(result)) return Call.status(result, "The OTP you entered is incorrect");
        if (!"0".equals(result)) return Call.status(result, "The OTP has expired, please request a new OTP");
        String token = call.state.login(msisdn);
        JSONObject answer = Call.ok("Login successful").put("oauth", token);
        return loginFields(answer, call.state.accountForToken(token));
    }

    private static JSONObject loginFields(JSONObject answer, Account account) throws Exception {
        return answer
                .put("is_pelnora_op", "true")
                .put("usertype", account.profile.optString("usertype"))
                .put("showb2bicon", "N")
                .put("chkdevice", "N")
                .put("imipic", account.profile.optString("img"))
                .put("crm_language", account.profile.optString("lang"))
                .put("directoryservice", account.profile.optString("directoryservice"))
                .put("marketinginformation", account.profile.optString("marketinginformation"));
    }

    /**
     * appconfig.json with its refresh stamps taken from the data files they guard (a stamp the app
     * already holds lets it answer from its cache) and its secrets encrypted for this caller, as
     * AppConfigParser decrypts them with oddChars(X-IMI-UID).
     */
    private static JSONObject appConfig(Call call) throws Exception {
        BackendState state = call.state;
        JSONObject config = state.data("appconfig.json");
        config.put("serverTime", new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).format(new Date()));
        config.put("allpromobannertime", state.version("banners.json"));
        config.put("ipslisttime", state.version("iplist.json"));
        config.put("appstringstime", state.version("appstrings.json"));
        config.put("splashrefreshtime", state.version("splash.json"));
        config.put("footerrefreshtime", state.version("footer.json"));
        config.put("allpagesrefreshtime", state.version("refreshtimes.json"));
        config.put("homesectionstime", state.version("home_sections.json"));
        for (String secret : new String[]{"livechat_param2", "livechat_param3", "debugLogsMsisdns"}) {
            config.put(secret, call.encryptWithUid(config.optString(secret)));
        }
        ConfigApi.zipInfos(call, config);
        JSONObject sdk = config.getJSONObject("sdk");
        sdk.put("kbz_secret_key", call.encryptWithUid(sdk.optString("kbz_secret_key")));
        return config;
    }

    private static JSONObject merge(JSONObject into, JSONObject from) throws Exception {
        for (Iterator<String> keys = from.keys(); keys.hasNext(); ) {
            String key = keys.next();
            into.put(key, from.get(key));
        }
        return into;
    }
}
