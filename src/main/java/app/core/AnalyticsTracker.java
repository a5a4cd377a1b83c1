/*
 * Sends app events and user properties to Firebase Analytics, Facebook app events and CleverTap,
 * each switched on or off by its own flag. getInstance lazily builds one shared tracker and
 * re-reads the three flags from SecurePrefs on every call, so a changed flag takes effect at the
 * next getInstance call. logEvent cleans the event name, rounds any "Price" field in the caller's
 * params, then converts the params to a Bundle for Firebase and Facebook and to a map for
 * CleverTap. logEvent, pushProfile and setUserProperty catch any exception and pass it to
 * AppLogger instead of throwing.
 */
package app.core;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.clevertap.android.sdk.CleverTapAPI;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.utils.AppLogger;

import ApiCallbacks.ResponseListener;

public class AnalyticsTracker implements ResponseListener {

    private CleverTapAPI clevertapApi;

    private AppEventsLogger facebookLogger = null;

    private FirebaseAnalytics firebaseAnalytics;
    private static AnalyticsTracker instance;
    /*Get state of cleverTapEnabled value from preference and set state here*/
    private boolean facebookEnabled = true;
    private boolean firebaseEnabled = true;
    private boolean clevertapEnabled = true;

    /**
     * SDK handles are created in the order Firebase, CleverTap, Facebook; if one call throws, the
     * handles after it stay unset and the exception is only logged.
     */
    public AnalyticsTracker(Context context) {
        try {
            firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            clevertapApi = CleverTapAPI.getDefaultInstance(context);
            facebookLogger = AppEventsLogger.newLogger(context, context.getString(R.string.facebook_app_id));
            if (null != clevertapApi) {
                clevertapApi.enableDeviceNetworkInfoReporting(true);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    public static AnalyticsTracker getInstance(Context context) {
        if (instance == null) instance = new AnalyticsTracker(context);
        String clevertapFlag = SecurePrefs.getInstance(context).getString("clevertap");
        // A flag is on when its stored value is "Y" in any case or is empty, so an unset
        // preference enables the SDK while "N" or any other text disables it. The context is only
        // used to construct the tracker on the first call.
        instance.clevertapEnabled = "Y".equalsIgnoreCase(clevertapFlag) || TextUtils.isEmpty(clevertapFlag);
        clevertapFlag = SecurePrefs.getInstance(context).getString("fb");
        instance.facebookEnabled = "Y".equalsIgnoreCase(clevertapFlag) || TextUtils.isEmpty(clevertapFlag);
        clevertapFlag = SecurePrefs.getInstance(context).getString("firebase");
        instance.firebaseEnabled = "Y".equalsIgnoreCase(clevertapFlag) || TextUtils.isEmpty(clevertapFlag);
        return instance;
    }

    /**
     * Formats JSON object to Bundle
     *
     * @param data input object
     * @return bundled object
     * @throws JSONException json exception
     */
    private Bundle toBundle(JSONObject data) throws JSONException {
        if (data == null) return new Bundle();
        Bundle result = new Bundle();
        Iterator<String> iter = data.keys();
        while (iter.hasNext()) {
            String key = iter.next();
            // getString turns each value into text, so a Price stored as the int 120 arrives as
            // "120".
            String value = data.getString(key);
            result.putString(key, value);
        }
        return result;
    }

    /**
     * Formats JSON object to Map
     *
     * @param data input object
     * @return map object
     */
    private HashMap toMap(JSONObject data) {
        HashMap result = new HashMap();
        // Values keep their JSON types here; if iteration throws, the entries gathered so far are
        // returned.
        if (data == null) return result;
        try {
            Iterator<String> iter = data.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                Object value = data.get(key);
                result.put(key, value);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return result;
    }

    /**
     * Normalize the price
     *
     * @param data input data
     */
    private void normalizePrice(JSONObject data) {
        try {
            String price = data.optString("Price").trim().toLowerCase();
            // Example: "Ks 1,250.40" becomes "ks 1,250.40", then "1250.40", which rounds up to
            // 1251 and replaces the text with an int. An empty value becomes 0; unparsable text
            // throws, is logged, and leaves Price unchanged.
            price = price.replace("ks", "").replace(",", "").replace(" ", "");
            int finalVal = (int) Math.ceil(TextUtils.isEmpty(price) ? 0 : Double.parseDouble(price));
            data.put("Price", finalVal);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * logs an event
     *
     * @param eventName event name
     * @param params    payload data
     */
    public void logEvent(String eventName, JSONObject params) {
        try {
            // Runs of these characters become one underscore; inside the class ")-." is a range,
            // so '*', '+' and ',' are replaced too. Example: "Buy Pack (Data)" becomes
            // "Buy_Pack_Data_".
            eventName = eventName.replaceAll("[()-. ]+", "_");

            // A null params throws here and is caught, so nothing is sent. Normalization edits the
            // caller's object in place.
            if (params.has("Price")) {
                normalizePrice(params);
            }
            if (firebaseEnabled)
                firebaseAnalytics.logEvent(eventName, toBundle(params));
            if (facebookEnabled)
                facebookLogger.logEvent(eventName, toBundle(params));
            if (clevertapEnabled)
                clevertapApi.pushEvent(eventName, toMap(params));
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    public void pushProfile(HashMap props) {
        try {
            if (clevertapEnabled && props != null)
                clevertapApi.pushProfile(props);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    public void setUserProperty(String name, Object value) {
        try {
            if (firebaseEnabled)
                firebaseAnalytics.setUserProperty(name, value + "");
            if (clevertapEnabled) {
                HashMap props = new HashMap();
                props.put(name, value);
                clevertapApi.pushProfile(props);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onApiResponse(int requestId, Object data, boolean isCachedData, Object context) {
    }

    @Override
    public void onError2(int requestId, String error) {

    }
}
