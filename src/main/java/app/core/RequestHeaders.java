/*
 * Builds one cached HeaderMap of default request headers for the whole process. The first call, or
 * any call that finds the map empty, fills the user agent, app version, device, screen, auth and
 * device-id headers. Later calls reuse that map, set User-Agent only if it is empty, and re-read
 * the auth, user-status and ad id headers from SecurePrefs so a new token shows up. User-Agent
 * comes from the stored "User-Agent" preference, else the static userAgentOverride, else the
 * built-in Chrome string.
 */
package app.core;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import com.pelnora.selfcare.utils.AppLogger;

/**
 * Request headers be attached by default
 */

public class RequestHeaders {
    /**
     * Read only when the stored User-Agent preference is empty, and on a reused map only if that
     * map's User-Agent is empty.
     */
    public static String userAgentOverride = "";
    private static RequestHeaders instance = null;

    public static RequestHeaders getInstance() {
        if (instance == null) {
            instance = new RequestHeaders();
        }
        return instance;
    }

    /**
     * Google chrome user agent
     */

    private String defaultUserAgent = "Mozilla/5.0 (Linux; Android 6.0; Nexus 5 DEFAULT Build/MRA58N) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/52.0.2743.98 Mobile Safari/537.36";
    private HeaderMap headers = null;


    private RequestHeaders() {

    }

    private long getAppVersionCode() {
        return 172L;
    }

    public String getVersionName() {
        return "12.0.2";
    }

    /**
     * Height comes first, so a portrait screen 1080 wide and 1920 tall gives "1920x1080"; the
     * value follows the orientation at the moment the map is built.
     */
    private String getScreenResolution(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels + "x" + context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Adds google adid header
     *
     * @param context context obj
     */
    private void addAdIdHeader(Context context) {
        String adId = SecurePrefs.getInstance(context).getString("google_adid");
        if (!TextUtils.isEmpty(adId)) {
            headers.putString("X-IMI-ADID", adId);
        }
    }

    /**
     * Add  oAuth
     *
     * @param context context
     */
    private void addAuthHeaders(Context context) {
        String authString = SecurePrefs.getInstance(context).getString("oauth");
        AppLogger.logInfo("TOKEN", "TOKEN VAL IN: " + (TextUtils.isEmpty(authString) ? "" : "***"));
        // With no stored token, the current time in milliseconds is sent instead, for example a
        // number such as "1234567890123".
        if (TextUtils.isEmpty(authString)) authString = System.currentTimeMillis() + "";
        headers.putString("X-IMI-OAUTH", authString);
        // Optional headers are only ever added, so an X-IMI-USER or X-IMI-ADID value stays in the
        // cached map after its preference is cleared.
        String viewMode = SecurePrefs.getInstance(context).getString("user_status");
        if (!TextUtils.isEmpty(viewMode)) {
            headers.putString("X-IMI-USER", viewMode);
        }
    }

    public HeaderMap getHeaders(Context context) {
        // An empty map is treated like a missing one, so clearing the map forces a full rebuild.
        if (headers == null || headers.isEmpty()) {
            headers = new HeaderMap();
            try {

                AppLogger.logInfo("USER AGENT", "USER AGENT VAL: In Project Headers: 2: " + SecurePrefs.getInstance(context).getString("User-Agent"));
                if (TextUtils.isEmpty(SecurePrefs.getInstance(context).getString("User-Agent"))) {
                    if (TextUtils.isEmpty(userAgentOverride)) {
                        headers.putString("User-Agent", defaultUserAgent);
                    } else {
                        headers.putString("User-Agent", userAgentOverride);
                    }
                } else {
                    headers.putString("User-Agent", SecurePrefs.getInstance(context).getString("User-Agent"));
                }
                headers.putString("X-IMI-APP-USER-AGENT", "ExampleVendor/Selfcarev2/" + getVersionName() + "/" + getAppVersionCode() + "/ExampleCarrier");
                headers.putString("X-IMI-App-OEM", Build.MANUFACTURER + "");
                headers.putString("X-IMI-App-Model", Build.MODEL + "");
                headers.putString("X-IMI-App-OS", "Android");
                headers.putString("X-IMI-App-OSVersion", Build.VERSION.RELEASE + "");
                headers.putString("X-IMI-App-Res", getScreenResolution(context));
                headers.putString("X-IMI-VERSION", getVersionName() + "");
                headers.putString("X-IMI-AUTHKEY", "YOUR_AUTH_KEY");
                headers.putString("X-OS", "Android");
                headers.putString("Content-Type", "application/json");
                headers.putString("X-IMI-DEVICESTATUS", "0");
                // Posted to the main thread, so when called from it the flag is applied only after
                // this method returns, and requests sent before then carry "0"; the task edits the
                // shared cached map.
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (DeviceStatusChecker.isFlagged(context)) headers.putString("X-IMI-DEVICESTATUS", "1");
                });

                addAuthHeaders(context);
                addAdIdHeader(context);
                String android_id = Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);

                headers.putString("X-IMI-DEV-ID", android_id);
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        } else {

            AppLogger.logInfo("USER AGENT", "USER AGENT VAL: In Project Headers: 1: " + SecurePrefs.getInstance(context).getString("User-Agent"));
            // Only an empty user agent is replaced; a changed preference does not alter a
            // User-Agent already in the map.
            if (headers.getString("User-Agent").isEmpty()) {
                if (TextUtils.isEmpty(SecurePrefs.getInstance(context).getString("User-Agent"))) {
                    if (TextUtils.isEmpty(userAgentOverride)) {
                        headers.putString("User-Agent", defaultUserAgent);
                    } else {
                        headers.putString("User-Agent", userAgentOverride);
                    }
                } else {
                    headers.putString("User-Agent", SecurePrefs.getInstance(context).getString("User-Agent") + "");
                }
            }

            addAuthHeaders(context);
            addAdIdHeader(context);
        }
        return headers;
    }
}
