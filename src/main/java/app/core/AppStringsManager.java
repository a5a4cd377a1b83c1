/*
 * Keeps one lazily created, process-wide instance that holds a JSON object of localized app
 * strings from the server and answers lookups from it. checkStringsUpdate stores the server
 * timestamp and decides whether to call fetchStrings, and with which cache mode. On a successful
 * response, the listener stores the response's data object and copies the server timestamp into
 * the local timestamp key, which later checks compare against. Lookups read the object for a key
 * and pick its "e" or "m" field by the user's language code. When nothing is found they return an
 * empty string or an Android resource string.
 */
package app.core;

import android.content.Context;
import android.text.TextUtils;

import ApiCallbacks.ResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

public class AppStringsManager {

    /**
     * Created on the first getInstance call and set back to null by clear; getInstance has no
     * synchronization.
     */
    private static AppStringsManager instance = null;
    /**
     * Maps each string key to an object whose "e" and "m" fields hold the text per language; it
     * stays null until a fetch succeeds.
     */
    private JSONObject strings = null;

    public static AppStringsManager getInstance() {
        if (instance == null) {
            instance = new AppStringsManager();
        }
        return instance;
    }

    // ────────────────────────────────────────────────
    // Returns correct language suffix based on user setting
    // ────────────────────────────────────────────────
    private String getLanguageSuffix(Context context) {
        // Language code "1" selects the "e" field; any other code selects "m".
        if (com.pelnora.selfcare.utils.AppUtils.getLanguageCode(context).equalsIgnoreCase("1")) {
            return "e";
        } else {
            return "m";
        }
    }

    // ────────────────────────────────────────────────
    // Fetch app strings from API
    // ────────────────────────────────────────────────
    public void fetchStrings(Context context, int cacheMode) {
        if (context == null) {
            return;
        }

        // The listener runs when the response arrives, so until then strings stays null and
        // lookups return empty or resource text; errors are ignored.
        ApiRequests.getInstance().getAppKeys(
                context,
                cacheMode,
                new ResponseListener() {
                    @Override
                    public void onApiResponse(int statusCode, Object result, boolean isCached, Object originalRequest) {
                        try {
                            if (result != null) {
                                JSONObject jsonReturn = (JSONObject) result;
                                if (com.pelnora.selfcare.utils.AppUtils.isStatusSuccess(jsonReturn)) {

                                    AppStringsManager.getInstance().setStrings(jsonReturn.getJSONObject("data"));
                                    // The server timestamp is copied only after success, so a
                                    // failed fetch leaves the local timestamp unequal and the next
                                    // check fetches again with mode 7.
                                    SecurePrefs.getInstance(context)
                                            .putString("appstringstime_local", SecurePrefs.getInstance(context).getString("appstringstime"));
                                }
                            }
                        } catch (NullPointerException | JSONException e) {
                            com.pelnora.selfcare.utils.AppLogger.logException(e);
                        }
                    }

                    @Override
                    public void onError2(int statusCode, String errorMessage) {
                    }
                },
                1
        );
    }

    // ────────────────────────────────────────────────
    // Check if update is needed based on timestamp
    // ────────────────────────────────────────────────
    public void checkStringsUpdate(Context context, String serverTimestamp) {
        if (context == null) {
            return;
        }

        // Stored before the comparison so the fetch listener can later copy it into the local key.
        SecurePrefs.getInstance(context).putString("appstringstime", serverTimestamp);

        int cachemode = 7;

        // Example: server "A" and local "A" with strings loaded returns without a call; the same
        // timestamps with strings still null fetch with mode 3; server "B" against local "A", or
        // an empty server timestamp, fetch with mode 7.
        if (!TextUtils.isEmpty(serverTimestamp) &&
                serverTimestamp.equalsIgnoreCase(
                        SecurePrefs.getInstance(context).getString("appstringstime_local"))) {

            // same version: skip when strings are already loaded
            if (strings != null) {
                return; // no need to call API
            }
            cachemode = 3;
        }

        fetchStrings(context, cachemode);
    }

    // ────────────────────────────────────────────────
    // Get string value for a key
    // ────────────────────────────────────────────────
    public String getStringForKey(Context context, String key) {
        if (context == null) {
            return "";
        }

        if (strings == null) {
            return "";
        }

        JSONObject stringObj = strings.optJSONObject(key);
        if (stringObj == null) {
            return "";
        }

        String suffix = getLanguageSuffix(context);
        // optString returns an empty string when the chosen language field is missing.
        return stringObj.optString(suffix);
    }

    // ────────────────────────────────────────────────
    // Get string from JSON or fallback to resources
    // ────────────────────────────────────────────────
    public String getStringOrResource(Context context, String key, int resourceId) {
        if (context == null) {
            return "";
        }

        try {
            String fromJson = "";
            if (strings != null) {
                JSONObject obj = strings.optJSONObject(key);
                if (obj != null) {
                    String suffix = getLanguageSuffix(context);
                    fromJson = obj.optString(suffix);
                }
            }

            // An empty JSON value falls back to the resource; any exception, such as an unknown
            // resource id, yields an empty string.
            return TextUtils.isEmpty(fromJson) ? context.getString(resourceId) : fromJson;
        } catch (Exception e) {
            return "";
        }
    }

    // ────────────────────────────────────────────────
    // Get formatted string (with %1$s replacement)
    // ────────────────────────────────────────────────
    public String getFormattedString(Context context, String key, int resourceId, String arg) {
        String fromJson = "";
        try {
            if (strings != null) {
                JSONObject obj = strings.optJSONObject(key);
                if (obj != null) {
                    String suffix = getLanguageSuffix(context);
                    fromJson = obj.optString(suffix);
                }
            }

            if (TextUtils.isEmpty(fromJson)) {
                // The resource path lets Android format the argument; the JSON path below only
                // replaces the literal %1$s placeholder, so other specifiers stay as written.
                return context.getString(resourceId, arg);
            }
        } catch (Exception e) {
            // Returns whatever JSON text was read before the exception, without formatting.
            return fromJson; // fallback to whatever was found
        }
        return fromJson.replace("%1$s", arg);
    }

    // ────────────────────────────────────────────────
    // Clear cached strings
    // ────────────────────────────────────────────────
    public void clear() {
        strings = null;
        // Dropping the instance makes the next getInstance create a fresh manager with no strings.
        instance = null; // also reset instance
    }

    // Called after successful API response
    public void setStrings(JSONObject strings) {
        // Called from the fetch listener on whichever instance is current when the response
        // arrives.
        this.strings = strings;
    }

}
