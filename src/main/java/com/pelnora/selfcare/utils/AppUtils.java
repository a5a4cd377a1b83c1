/*
 * Gathers the app's static helpers: reading and writing SecurePrefs keys, normalising typed phone
 * numbers, choosing which stored popup to show and logging analytics for it, formatting and
 * parsing dates, amounts and sizes, building JSON option and request objects, and drawing
 * gradients, view snapshots and share intents. Many methods catch their own exceptions, log them
 * through AppLogger and return an empty string, zero, false or null instead. State is shared
 * through SecurePrefs keys such as "popups", "oauth", "mm" and "mptProfile", through ChatStore's
 * popup history and through AppConfig's cached fields. getAlertPopupsOrNull relies on resetPopups
 * and clearPopupTimestamps to wipe history before its one retry.
 */
package com.pelnora.selfcare.utils;

import app.chatstore.ChatStore;
import androidx.core.content.ContextCompat;
import app.core.AnalyticsEvents;
import app.core.AnalyticsLogger;
import app.core.AppStringsManager;
import app.core.DeeplinkHandler;
import app.core.DynamicAssetRequest;
import app.core.DynamicAssetsWatcher;
import app.core.PackActivationHandler;
import app.core.PageRefreshCache;
import app.core.Rc4Codec;
import app.core.SecurePrefs;
import app.core.SignatureHelper;
import app.core.UserProfileManager;

import appsupport.AppConfig;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ComposeShader;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.common.GoogleApiAvailability;
import com.pelnora.selfcare.BaseActivity;
import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.dialogfragments.VpnDialog;

import java.io.File;
import java.net.URI;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declared abstract and holding only static members, so it works as a namespace and cannot be
 * instantiated directly; every method is called on the class itself.
 */
public abstract class AppUtils {

    /**
     * Static application context that getWctAnimInterval reads in place of its own argument, so it
     * has to be assigned before that method runs.
     */
    public static Context appContext;
    public static boolean enabled;

    /**
     * Returns the epoch millis of today's local midnight: the year, month and day are read, every
     * field is cleared, and only the date is set back. isQbRefreshDue compares a stored update
     * time with this value to tell whether that update happened before today.
     */
    public static long getTodayMillis() {
        Calendar currentTime = Calendar.getInstance();
        int year = currentTime.get(Calendar.YEAR);
        int month = currentTime.get(Calendar.MONTH);
        int day = currentTime.get(Calendar.DAY_OF_MONTH);

        // clear() drops the hour, minute, second and millisecond fields, and setting just the date
        // afterwards leaves them at zero, so a call at 17:45 and one at 08:10 on the same day
        // return the same value.
        currentTime.clear();
        currentTime.set(year, month, day);
        return currentTime.getTimeInMillis();
    }

    /**
     * Formats in the default time zone with the US locale, so digits stay ASCII whatever the
     * device language is. formatDate delegates here, which makes this the pattern of the ChatStore
     * date bounds built by getDateDaysAgo and clearMediaPickerStamp.
     */
    public static String formatTimestamp(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        return sdf.format(calendar.getTime());
    }

    /**
     * Works as a once-per-day latch: the first call on a new day stores today under
     * "lastupdateprofiledialog" and returns false, and later calls that day find a stored date not
     * before today and return true. clearUserSession blanks the key, so the next call after logout
     * returns false again.
     */
    public static boolean wasProfileDialogShownToday(Context context) {
        String lastDialogDate = SecurePrefs.getInstance(context).getString("lastupdateprofiledialog");
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        Date today = new Date();
        try {
            // A missing or unparsable stored value makes parse throw; the exception is logged and
            // control falls through to store today and return false, as on the first call of a
            // day.
            Date lastDate = sdf.parse(lastDialogDate);
            // Round-tripping today through the date-only pattern strips the time of day, so both
            // sides compare as whole days.
            today = sdf.parse(sdf.format(today));
            // True when the stored day is today or later; equal dates are not "after", so the same
            // day counts as already shown.
            if (!today.after(lastDate)) {
                return true;
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        SecurePrefs.getInstance(context).putString("lastupdateprofiledialog", sdf.format(today));
        return false;
    }

    /**
     * Truncates the calendar to local midnight, moves it by dayDiff days and formats it with
     * formatTimestamp, so the time part reads 00:00:00. A null calendar means now, and a passed
     * calendar is modified in place. With dayDiff -6 the result is midnight six days before today;
     * with 0 it is midnight today.
     */
    public static String getDateWithOffset(Calendar calendar, int dayDiff) {
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int date = calendar.get(Calendar.DATE);
        calendar.clear();
        calendar.set(year, month, date);
        // add() rolls into earlier months and years as needed, so -3 from the second day of a
        // month lands in the previous month.
        calendar.add(Calendar.DATE, dayDiff);
        return AppUtils.formatDate(calendar.getTime());
    }

    /**
     * Scales pixelValue in proportion to the screen's pixel width. Dividing widthPixels by density
     * and multiplying by density again cancels out, so the result is widthPixels * pixelValue /
     * 375, truncated: on a 1080-pixel-wide screen, 16 gives 1080 * 16 / 375 = 46.08, returned as
     * 46. Any failure, such as a null activity, returns 0.
     */
    public static int scaleForScreenWidth(int pixelValue, Activity activity) {
        int result = 0;
        try {
            DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            double scaleFactor = metrics.density;
            double widthDp = metrics.widthPixels / scaleFactor;
            // The * 100.0 and / 100.0 steps cancel each other, and the (int) cast truncates rather
            // than rounds.
            result = (int) (widthDp * ((pixelValue / 375.0f) * 100.0) / 100.0 * scaleFactor);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return result;
    }

    /**
     * Popup category "6": getAlertPopupsOrNull and showScheduledPopup hold these back while
     * skipLoginPopup is true.
     */
    private static boolean isTypeSix(String type) {
        return "6".equalsIgnoreCase(type);
    }

    /**
     * Base page options with every flag off except fullscreen; buildCachingPageOptions differs
     * only in "caching" being true, and buildPageOptions lets the caller set header, header and
     * footer flags, fullscreen, in-app flag and zip content. On a JSON failure the method returns
     * null rather than a partial object.
     */
    public static JSONObject buildDefaultPageOptions() {
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("headeren", "");
            json.put("headermm", "");
            json.put("showheader", false);
            json.put("showfooter", false);
            json.put("fullscreen", true);
            json.put("caching", false);
            json.put("isinapp", false);
            json.put("mhistory", false);
            // In org.json, putting a null value removes the key, so the returned object carries no
            // "zipfile" entry at all rather than a JSON null.
            json.put("zipfile", null);
        } catch (Exception e) {
            AppLogger.logException(e);
            json = null;
        }
        return json;
    }

    /**
     * Success is a "status_code" of "0"; a missing code reads as "" and is not success. A null
     * json throws here.
     */
    public static boolean isStatusSuccess(JSONObject json) {
        return "0".equalsIgnoreCase(json.optString("status_code"));
    }

    /**
     * Category "4" popups are shown only when this is true: the context must be the Pelnora
     * activity, its VIP data must hold an "alert_pop_up" array, and filterArrayByKey on
     * "alert_page" with "0" must return a non-empty array. Any other context, missing data or
     * exception yields false.
     */
    private static boolean hasAlertPopup(Context context) {
        try {
            if (context instanceof Pelnora) {
                Pelnora pelnora = (Pelnora) context;
                JSONObject vipData = pelnora.getVipData();
                if (vipData != null) {
                    JSONArray alertArray = vipData.optJSONArray("alert_pop_up");
                    if (alertArray != null) {
                        JSONArray filtered = pelnora.filterArrayByKey(alertArray, "alert_page", "0");
                        if (filtered != null && filtered.length() > 0) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return false;
    }

    /**
     * The single header string fills both "headeren" and "headermm", while caching and history are
     * fixed off. A null zipcontent removes the "zipfile" key, as in buildDefaultPageOptions.
     */
    public static JSONObject buildPageOptions(String header, boolean fullscreen, boolean showHeader,
                                              boolean showFooter, boolean isInApp, JSONObject zipcontent) {
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("headeren", header);
            json.put("headermm", header);
            json.put("showheader", showHeader);
            json.put("showfooter", showFooter);
            json.put("fullscreen", fullscreen);
            json.put("caching", false);
            json.put("mhistory", false);
            json.put("isinapp", isInApp);
            json.put("zipfile", zipcontent);
        } catch (Exception e) {
            AppLogger.logException(e);
            json = null;
        }
        return json;
    }

    /**
     * Treats a missing key, an explicit JSON null and the literal text "null" in any case as
     * empty; otherwise returns optString's text. A null json throws inside the try and also yields
     * "". For {"a":"NULL"} the result for "a" is "".
     */
    public static String optSafeString(JSONObject json, String key) {
        String value = "";
        try {
            value = json.isNull(key) ? "" : "null".equalsIgnoreCase(json.optString(key)) ? "" : json.optString(key);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return value;
    }

    /**
     * Popup category "4", which additionally needs hasAlertPopup before it is offered.
     */
    private static boolean isTypeFour(String type) {
        return "4".equalsIgnoreCase(type);
    }

    /**
     * Same option set as buildDefaultPageOptions except that "caching" is true; the null "zipfile"
     * likewise leaves that key out.
     */
    public static JSONObject buildCachingPageOptions() {
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("headeren", "");
            json.put("headermm", "");
            json.put("showheader", false);
            json.put("showfooter", false);
            json.put("fullscreen", true);
            json.put("caching", true);
            json.put("mhistory", false);
            json.put("isinapp", false);
            json.put("zipfile", null);
        } catch (Exception e) {
            AppLogger.logException(e);
            json = null;
        }
        return json;
    }

    /**
     * Copies element by element and returns null, not an empty array, for a null or empty list, so
     * callers must check for null before reading the length.
     */
    public static String[] toStringArray(ArrayList<String> list) {
        String[] result = null;
        if (list != null && !list.isEmpty()) {
            result = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                result[i] = list.get(i);
            }
        }
        return result;
    }

    /**
     * Returns 1 when the active network carries a VPN transport and 0 otherwise, including when
     * the capabilities come back null or the lookup throws.
     */
    public static int getVpnStatus(Context context) {
        int status = 0;
        try {
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkCapabilities capabilities = connMgr.getNetworkCapabilities(connMgr.getActiveNetwork());
            status = capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN) ? 1 : 0;
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return status;
    }

    /** True when the active network is the mobile (cellular) one. */
    public static boolean isOnMobileData(Context context) {
        // Unlike getVpnStatus this has no try block, so a failure in the system service reaches
        // the caller; null capabilities give false.
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = connMgr.getNetworkCapabilities(connMgr.getActiveNetwork());
        return capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
    }

    public static String getBuyPackRefreshIds(Context context) {
        return SecurePrefs.getInstance(context).getString("buypacktabs_refreshids");
    }

    /**
     * Returns the trimmed value, or the fallback when the json is null or the text is blank after
     * trimming: {"k":"  "} gives the fallback and {"k":" x "} gives "x".
     */
    public static String optTrimmedString(JSONObject json, String key, String fallback) {
        String value = fallback;
        if (json != null) {
            try {
                value = json.optString(key, fallback).trim();
                if (TextUtils.isEmpty(value)) {
                    value = fallback;
                }
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
        return value;
    }

    /**
     * Milliseconds until the debug-log window stored under "debugLogEndtime" closes. The stored
     * end has to be in the same "MM/dd/yyyy HH:mm:ss" UTC text that getUtcNowString writes, since
     * both go through parseUtcToMillis and are subtracted. An end of 12:30:00 against a current
     * 12:00:00 on the same day gives 1,800,000; a past end gives a negative value, and an unset
     * end gives 0.
     */
    public static long getDebugLogRemainingMillis(Context context) {
        String endTime = SecurePrefs.getInstance(context).getString("debugLogEndtime");
        String deviceTime = AppUtils.getUtcNowString();
        long result = 0L;
        if (!TextUtils.isEmpty(endTime)) {
            long endMillis = AppUtils.parseUtcToMillis(endTime);
            long deviceMillis = AppUtils.parseUtcToMillis(deviceTime);
            result = endMillis - deviceMillis;
            AppLogger.logInfo(
                    "DebugLogAlarmService",
                    "DebugLogAlarmService: isValidDebugTimeInterval: "
                            + "serverCurrentTime: "
                            + ", currentDeviceTime: "
                            + deviceTime
                            + ", debugLogEndTime: "
                            + endTime
                            + "\nserverTimeMillis: "
                            + ", "
                            + "currentDeviceTimeMillis: "
                            + deviceMillis
                            + ", debugLogEndTimeMillis: "
                            + endMillis
                            + ", Diff: (end-device): "
                            + result
            );
        }
        return result;
    }

    public static String getBuyPackRefreshTime(Context context) {
        return SecurePrefs.getInstance(context).getString("buypackstab_refreshtime");
    }

    /**
     * Adds "95" in front of a 10-digit number and leaves every other length as it is; null or
     * empty gives "". validateAndNormalizeMsisdn calls this last, so "1234567890" becomes
     * "951234567890" while a 13-digit string passes untouched.
     */
    private static String prefixCountryCode(String phone) {
        String normalized = "";
        if (!TextUtils.isEmpty(phone)) {
            if (phone.length() == 10) {
                phone = "95" + phone;
            }
            normalized = phone;
        }
        return normalized;
    }

    /**
     * True when fragmentTag starts with any comma-separated entry stored under "fragments", so the
     * entry "Home" matches the tag "HomeFragment2". An empty entry between two commas matches
     * every tag, since every string starts with "". A null context or tag, or an empty list, gives
     * false.
     */
    public static boolean isFragmentListed(Context context, String fragmentTag) {
        boolean found = false;
        if (context != null && fragmentTag != null) {
            String value = SecurePrefs.getInstance(context).getString("fragments");
            if (!TextUtils.isEmpty(value)) {
                String[] fragments = value.split(",");
                for (String fragment : fragments) {
                    if (fragmentTag.startsWith(fragment)) {
                        found = true;
                        break;
                    }
                }
            }
        }
        return found;
    }

    /**
     * Returns 3 when the value stored under key is non-empty and equals, ignoring case, the one
     * under key + "_local", and 7 otherwise. getSyncStateWithLocal and getIntValue run the same
     * test on a value the caller passes in, and getDataCollectionSyncState on a time taken from
     * PageRefreshCache.
     */
    public static int getValueSyncState(Context context, String key) {
        int state = 7;
        String primary = SecurePrefs.getInstance(context).getString(key);
        if (!TextUtils.isEmpty(primary) &&
                primary.equalsIgnoreCase(SecurePrefs.getInstance(context).getString(key + "_local"))) {
            state = 3;
        }
        return state;
    }

    /** As getValueSyncState, for a version given by the caller: 3 when it is the one stored under key + "_local", else 7 (load anew). */
    public static int getIntValue(Context context, String key, String version) {
        return !TextUtils.isEmpty(version) && version.equalsIgnoreCase(SecurePrefs.getInstance(context).getString(key + "_local")) ? 3 : 7;
    }

    /**
     * Removes every space and plus sign, so "+95 912 345" becomes "95912345"; null or empty gives
     * "". Other separators such as dashes are kept and count towards the length checks that
     * follow.
     */
    private static String stripSpacesAndPlus(String input) {
        return TextUtils.isEmpty(input) ? "" : input.replace(" ", "").replace("+", "");
    }

    /**
     * Accepts exactly the strings "1" to "7"; padded or multi-digit ids such as " 3" or "08" fail,
     * and getAlertPopupsOrNull then skips the popup.
     */
    private static boolean isValidCategoryId(String cid) {
        switch (cid) {
            case "1":
            case "2":
            case "3":
            case "4":
            case "5":
            case "6":
            case "7":
                return true;
            default:
                return false;
        }
    }

    /**
     * Same result as getIntValue: 3 when currentValue is non-empty and equals, ignoring case, what
     * is stored under primaryKey + "_local", otherwise 7.
     */
    public static int getSyncStateWithLocal(Context context, String primaryKey, String currentValue) {
        int state = 7;
        if (!TextUtils.isEmpty(currentValue) &&
                currentValue.equalsIgnoreCase(SecurePrefs.getInstance(context).getString(primaryKey + "_local"))) {
            state = 3;
        }
        return state;
    }

    /**
     * Splits the comma list stored under "restrict_chars"; an unset value or the text "null" gives
     * an empty ArrayList. The non-empty result comes from Arrays.asList and is fixed-size, so
     * callers may read and replace elements, but adding or removing throws
     * UnsupportedOperationException.
     */
    public static List getRestrictedChars(Context context) {
        String chars = SecurePrefs.getInstance(context).getString("restrict_chars");
        List result = new ArrayList();
        if (!TextUtils.isEmpty(chars) & !"null".equalsIgnoreCase(chars)) {
            result = Arrays.asList(chars.split(","));
        }
        return result;
    }

    /**
     * Defaults to true when nothing is stored; once a value exists, only "true" in any case keeps
     * it on and every other text turns it off.
     */
    public static boolean isVisionEnabled(Context context) {
        String value = SecurePrefs.getInstance(context).getString("isVisionEnabled");
        boolean result = true;
        if (!TextUtils.isEmpty(value)) {
            result = "true".equalsIgnoreCase(value);
        }
        return result;
    }

    /**
     * Returns 3 when PageRefreshCache's refresh time for key is non-empty and equals, ignoring
     * case, the one saved under "data_collections_" + key + "_local", and 7 otherwise.
     */
    public static int getDataCollectionSyncState(Context context, String key) {
        int state = 7;
        String serverUpdateTime = PageRefreshCache.getInstance().getItemRefreshTime(context, key);
        if (!TextUtils.isEmpty(serverUpdateTime) &&
                serverUpdateTime.equalsIgnoreCase(
                        SecurePrefs.getInstance(context).getString("data_collections_" + key + "_local"))) {
            state = 3;
        }
        return state;
    }

    /**
     * Takes the first letter of the first two whitespace-separated words and upper-cases them, so
     * "alpha beta gamma" gives "AB" and "delta" gives "D"; runs of spaces count as one separator,
     * and null or empty gives "".
     */
    public static String getInitials(String fullName) {
        String initials = "";
        if (!TextUtils.isEmpty(fullName)) {
            String[] parts = fullName.trim().split("\\s+");
            if (parts.length > 1) {
                initials = parts[0].substring(0, 1) + parts[1].substring(0, 1);
            } else if (parts.length == 1) {
                initials = parts[0].substring(0, 1);
            }
        }
        return initials.toUpperCase();
    }

    public static boolean isVpnPopupEnabled(Context context) {
        return SecurePrefs.getInstance(context).getBoolean("vpn_popup");
    }

    /**
     * Case-insensitive "Y" test; null and any other text give false.
     */
    public static boolean isYes(String value) {
        return "Y".equalsIgnoreCase(value);
    }

    /**
     * Reads AppConfig.cachedValue, the same field setCachedValue writes; nothing here changes it.
     */
    public static String onAcknowledged() {
        return AppConfig.cachedValue;
    }

    /**
     * Sends one analytics event chosen by the offer's "offtype": "0" an eligibility check, "1" and
     * "2" a switch-pack failure tagged "Instant" or "O-coin", and "4" the Oomanji failure; other
     * types send nothing. Unlike handleByopOffer it passes the caller's own offer object, and a
     * null response or offer throws.
     */
    public static void handleOfferType(Pelnora activity, JSONObject response, JSONObject offer, String msisdnParam) {
        String statusCode = response.optString("status_code");
        String statusDesc = response.optString("status_desc");
        String offType = offer.optString("offtype");
        if ("0".equalsIgnoreCase(offType)) {
            AnalyticsEvents.getInstance().sendOfferEligibilityCheck(activity, offer, msisdnParam, statusCode, statusDesc);
        } else if ("1".equalsIgnoreCase(offType)) {
            AnalyticsEvents.getInstance().sendSwitchPackEligibilityFail(activity, "Instant", offer, msisdnParam, statusCode, statusDesc);
        } else if ("2".equalsIgnoreCase(offType)) {
            AnalyticsEvents.getInstance().sendSwitchPackEligibilityFail(activity, "O-coin", offer, msisdnParam, statusCode, statusDesc);
        } else if ("4".equalsIgnoreCase(offType)) {
            AnalyticsEvents.getInstance().sendOomanjiPackFail(activity, offer, msisdnParam, statusCode, statusDesc);
        }
    }

    /**
     * Walks the launcher aliases in a fixed order and returns the first whose component state is
     * ENABLED or DEFAULT; DEFAULT means the manifest's own setting applies, so an alias never
     * switched by code still counts. Each alias is resolved as the package name plus "." plus the
     * alias string. Returns null when none match or a lookup throws.
     */
    public static String getCurrentLauncherAlias(Context context) {
        String result = null;
        PackageManager pm = context.getPackageManager();
        String pkg = context.getPackageName();
        try {
            String[] aliases = new String[]{
                    context.getString(R.string.main_activity_alias_default),
                    context.getString(R.string.main_activity_alias),
                    context.getString(R.string.main_activity_alias2),
                    context.getString(R.string.main_activity_alias3),
                    context.getString(R.string.main_activity_alias4),
                    context.getString(R.string.main_activity_alias5)
            };
            List<String> aliasList = Arrays.asList(aliases);
            for (String alias : aliasList) {
                ComponentName component = new ComponentName(pkg, pkg + "." + alias);
                int state = pm.getComponentEnabledSetting(component);
                if (state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED ||
                        state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
                    result = alias;
                    break;
                }
            }
        } catch (Exception e) {
            AppLogger.logInfo("ALIAS", "Error getting current alias: " + e.getMessage());
        }
        return result;
    }

    /**
     * AppConfig.cachedIntValue, which getAlertPopupsOrNull also compares with each schedule's
     * "userstatus" entries.
     */
    public static int getCachedIntValue() {
        return AppConfig.cachedIntValue;
    }

    /**
     * Copies the offer by serialising and re-parsing it, so the analytics call works on its own
     * object; a null offer or response sends nothing.
     */
    public static void handleByopOffer(Pelnora activity, JSONObject response, JSONObject offer, String msisdnParam) {
        if (offer != null && response != null) {
            try {
                JSONObject offerClone = new JSONObject(offer.toString());
                String statusCode = response.optString("status_code");
                String statusDesc = response.optString("status_desc");
                AnalyticsEvents.getInstance().sendOomanjiPackFail(activity, offerClone, msisdnParam, statusCode, statusDesc);
            } catch (JSONException e) {
                AppLogger.logException(e);
            }
        }
    }

    /**
     * Formats the current instant as "MM/dd/yyyy HH:mm:ss" in UTC, the pattern parseUtcToMillis
     * reads; the Calendar's own zone does not matter because only its instant is formatted.
     */
    public static String getUtcNowString() {
        Locale locale = Locale.US;
        Calendar utcCalendar = Calendar.getInstance(locale);
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", locale);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(utcCalendar.getTime());
    }

    /**
     * Falls back to AppConfig.defaultB2bType when nothing is stored; clearUserSession removes the
     * key, so after logout this returns the default.
     */
    public static String getB2bUserType(Context context) {
        String stored = SecurePrefs.getInstance(context).getString("b2busertype");
        return TextUtils.isEmpty(stored) ? AppConfig.defaultB2bType : stored;
    }

    /**
     * Same as handleByopOffer except that the event is a switch-pack failure tagged with the
     * caller's offerType.
     */
    public static void handleOfferWithType(Pelnora activity, String offerType, JSONObject response,
                                           JSONObject offer, String msisdnParam) {
        if (offer != null && response != null) {
            try {
                JSONObject offerClone = new JSONObject(offer.toString());
                String statusCode = response.optString("status_code");
                String statusDesc = response.optString("status_desc");
                AnalyticsEvents.getInstance().sendSwitchPackEligibilityFail(activity, offerType, offerClone, msisdnParam, statusCode, statusDesc);
            } catch (JSONException e) {
                AppLogger.logException(e);
            }
        }
    }

    /**
     * Current local time in the same "yyyy-MM-dd HH:mm:ss" pattern that getDateDaysAgo produces,
     * so getAlertPopupsOrNull can pass the two to ChatStore as the ends of one window. It reads
     * the clock and formats it, changing no state.
     */
    public static String clearMediaPickerStamp() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        return sdf.format(calendar.getTime());
    }

    /**
     * Picks a colour resource for the tier stored under "customer_id", or under "next_tier_id"
     * when next is true: "5" and "4" map to the platinum colour, "3" gold, "2" silver, and "1" or
     * any other id classic.
     */
    public static int getTierIconRes(Context context, boolean next) {
        String tierId = SecurePrefs.getInstance(context).getString("customer_id");
        if (next) {
            tierId = SecurePrefs.getInstance(context).getString("next_tier_id");
        }
        int iconRes;
        if (tierId.equalsIgnoreCase("5")) {
            iconRes = R.color.platinum_card_new;
        } else if (tierId.equalsIgnoreCase("4")) {
            iconRes = R.color.platinum_card_new;
        } else if (tierId.equalsIgnoreCase("3")) {
            iconRes = R.color.gold_card_new;
        } else if (tierId.equalsIgnoreCase("2")) {
            iconRes = R.color.silver_card_new;
        } else if (tierId.equalsIgnoreCase("1")) {
            iconRes = R.color.classic_card_new;
        } else {
            iconRes = R.color.classic_card_new;
        }
        return iconRes;
    }

    /**
     * Compares two boxed longs with nulls allowed: both null gives true, one null gives false,
     * otherwise the values are compared, so two distinct Long objects holding 1000 are equal here.
     */
    public static boolean longsEqual(Long primary, Long other) {
        return primary == null && other == null ||
                primary != null && other != null && primary.longValue() == other.longValue();
    }

    /**
     * Current local time as "dd:MMM:yyy hh:mm:ss" plus a newline, for appending to log text; three
     * y letters still print the full year, and hh is a 12-hour clock with no AM or PM marker.
     */
    public static String getTimestampLine() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd:MMM:yyy hh:mm:ss", Locale.ENGLISH);
        String timestamp = sdf.format(new Date());
        return timestamp + "\n";
    }

    /**
     * Returns the "points" text of the first tier whose "tierid" equals, ignoring case, the stored
     * "customer_id"; a null array or no match gives "".
     */
    public static String getPointsForTier(JSONArray tiers, Context context) {
        String result = "";
        if (tiers != null) {
            for (int i = 0; i < tiers.length(); i++) {
                JSONObject tier = tiers.optJSONObject(i);
                if (tier != null &&
                        SecurePrefs.getInstance(context).getString("customer_id").equalsIgnoreCase(tier.optString("tierid"))) {
                    result = tier.optString("points");
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Splits the duration into hours, minutes and seconds; hours appear only when non-zero,
     * minutes are not padded and seconds are padded to two digits. 3,725,000 ms gives "1:2:05" and
     * 65,000 ms gives "1:05".
     */
    public static String formatDuration(long durationMillis) {
        int hours = (int) (durationMillis / 3600000);
        int minutes = (int) ((durationMillis % 3600000) / 60000);
        int seconds = (int) ((durationMillis % 60000) / 1000);
        String prefix = hours > 0 ? hours + ":" : "";
        return prefix + minutes + ":" + (seconds < 10 ? "0" + seconds : "" + seconds);
    }

    /**
     * Converts the minutes stored under "debugLogIntInMin" to milliseconds, so "5" gives 300,000;
     * unset or "null" gives 0, which makes scheduleDebugLogAlarm return early. parseLong is not
     * guarded, so a non-numeric value throws to the caller.
     */
    public static long getDebugLogIntervalMillis(Context context) {
        String intervalMinutes = SecurePrefs.getInstance(context).getString("debugLogIntInMin");
        long result = 0L;
        if (!TextUtils.isEmpty(intervalMinutes) && !"null".equalsIgnoreCase(intervalMinutes)) {
            result = Long.parseLong(intervalMinutes) * 60000L;
        }
        return result;
    }

    /** The number as the X-MSISDN header carries it: normalised, then RC4-encrypted with the session key (as DeeplinkHandler sends it). */
    public static String encryptMsisdn(BaseActivity activity, String msisdn, boolean showError) {
        // The RC4 key is SignatureHelper.oddChars applied to the stored "oauth" value, so the
        // output depends on the current session; when normalisation rejects the number, the codec
        // is handed the "" that validateAndNormalizeMsisdn returns.
        Rc4Codec codec = new Rc4Codec(new SignatureHelper().oddChars(SecurePrefs.getInstance(activity).getString("oauth")));
        return codec.encrypt(validateAndNormalizeMsisdn(activity, msisdn, showError));
    }

    /** A session (the server's token) is held. */
    public static boolean isUserLoggedIn(Context context) {
        return !TextUtils.isEmpty(SecurePrefs.getInstance(context).getString("oauth"));
    }

    /**
     * Normalises a typed number into the 95-prefixed form: trim, remove spaces and plus signs,
     * reject anything under 10 digits or a 10-digit number starting with 0, then drop a leading
     * "0" from 11 digits, "00" or "95" from 12 and "0095" from 14, and finally add "95" to a
     * 10-digit result. "09123456789", "959123456789" and "00959123456789" all end as
     * "959123456789". Each rejection returns "" and shows an alert only when showError is true.
     */
    public static String validateAndNormalizeMsisdn(BaseActivity activity, String rawPhone, boolean showError) {
        String phone;
        phone = rawPhone;
        if (TextUtils.isEmpty(phone)) {
            if (showError) {
                activity.showAlertDialog(activity.getString(R.string.txt_alert), AppStringsManager.getInstance()
                        .getStringOrResource(activity, "peMsisdn", R.string.peMsisdn));
            }
            return "";
        } else {
            phone = stripSpacesAndPlus(phone.trim());
            // isInvalidNumberLength10 also treats a null activity as invalid, so this method
            // returns "" for every non-empty number when activity is null, even with showError
            // false.
            if (isInvalidNumberLength10(activity, phone, showError)) {
                return "";
            } else {
                // Eleven digits are accepted only with a leading "0", which is dropped;
                // "19123456789" is rejected.
                if (phone.length() == 11) {
                    if (!phone.startsWith("0")) {
                        if (showError) {
                            activity.showAlertDialog(activity.getString(R.string.txt_alert), activity.getString(R.string.invalid_phn_no));
                        }
                        return "";
                    }
                    phone = phone.substring(1);
                }

                // An 11-digit input is 10 digits by now, so this test applies only to numbers
                // typed with 12 digits; "00" and "95" are both two characters, so one substring
                // serves either.
                if (phone.length() == 12) {
                    if (!phone.startsWith("00") && !phone.startsWith("95")) {
                        if (showError) {
                            activity.showAlertDialog(activity.getString(R.string.txt_alert), activity.getString(R.string.invalid_phn_no));
                        }
                        return "";
                    }
                    phone = phone.substring(2);
                }

                // 13-digit and 15-or-more-digit inputs match none of these checks and reach
                // prefixCountryCode unchanged.
                if (phone.length() == 14) {
                    if (!phone.startsWith("0095")) {
                        if (showError) {
                            activity.showAlertDialog(activity.getString(R.string.txt_alert), activity.getString(R.string.invalid_phn_no));
                        }
                        return "";
                    }
                    phone = phone.substring(4);
                }

                // Only a 10-digit result gains "95"; a 12-digit "95..." input was cut to 10 above,
                // so it is prefixed again rather than doubled.
                return prefixCountryCode(phone);
            }
        }
    }

    /**
     * Reads "s", "m:s" or "h:m:s" text: "45" gives 45,000, "2:05" gives 125,000 and "1:02:05"
     * gives 3,725,000. Empty text, "null", four or more parts or a non-numeric part give 0, since
     * the failed parse leaves the result unassigned.
     */
    public static long parseTimeToMillis(String time) {
        long result = 0L;
        try {
            if (!TextUtils.isEmpty(time) && !"null".equalsIgnoreCase(time)) {
                String[] parts = time.split(":");
                if (parts.length == 1) {
                    result = Integer.parseInt(parts[0]) * 1000L;
                } else if (parts.length == 2) {
                    result = Integer.parseInt(parts[0]) * 60000 + Integer.parseInt(parts[1]) * 1000;
                } else if (parts.length == 3) {
                    result = Integer.parseInt(parts[0]) * 3600000L +
                            Integer.parseInt(parts[1]) * 60000 +
                            Integer.parseInt(parts[2]) * 1000;
                }
            }
        } catch (NumberFormatException e) {
            AppLogger.logException(e);
        }
        return result;
    }

    public static String getHostName(String url) {
        String hostname = null;
        try {
            URI uri = new URI(url);
            hostname = uri.getHost();
            if (hostname.startsWith("www.")) {
                hostname = hostname.substring(4);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        AppLogger.logInfo("Hostname", "Hostname: " + hostname);
        return hostname;
    }

    /**
     * Same trimming and length rules as validateAndNormalizeMsisdn but without the final "95"
     * prefix, so "959123456789" and "09123456789" both come back as "9123456789". For empty input,
     * key -1 selects the plain alert and any other key the custom dialog with a close icon; other
     * rejections use the plain alert.
     */
    public static String normalizeMsisdnWithDialog(BaseActivity activity, String input, boolean showDialogOnError, int key) {
        input = input.trim();
        String response;
        if (input.isEmpty()) {
            if (showDialogOnError) {
                if (key == -1) {
                    activity.showAlertDialog(activity.getString(R.string.txt_alert), AppStringsManager.getInstance().getStringOrResource(activity, "peMsisdn", R.string.peMsisdn));
                } else {
                    activity.showCustomDialog(-1, R.drawable.icon_closed, activity.getString(R.string.txt_alert), activity.getString(R.string.peMsisdn), 1, AppStringsManager.getInstance().getStringOrResource(activity, "okay", R.string.okay), "", null, null, true);
                }
            }
            response = "";
        } else {
            // Spaces and plus signs are removed only after the empty check, so "+" passes as
            // non-empty, becomes "", and is then rejected by the length helper without a dialog.
            String number = stripSpacesAndPlus(input);
            if (isInvalidNumberLength10(activity, number, showDialogOnError)) {
                response = "";
            } else {
                // Eleven digits need a leading 0, which is dropped; any other eleven-digit number
                // is rejected.
                if (number.length() == 11 && number.startsWith("0")) {
                    number = number.substring(1);
                } else if (number.length() == 11 && !number.startsWith("0")) {
                    if (showDialogOnError) {
                        activity.showAlertDialog(activity.getString(R.string.txt_alert), activity.getString(R.string.invalid_phn_no));
                    }
                    return "";
                }

                if (number.length() == 12) {
                    if (!number.startsWith("00") && !number.startsWith("95")) {
                        if (showDialogOnError) {
                            activity.showAlertDialog(activity.getString(R.string.txt_alert), activity.getString(R.string.invalid_phn_no));
                        }
                        return "";
                    }
                    number = number.substring(2);
                }

                if (number.length() == 14) {
                    if (!number.startsWith("0095")) {
                        if (showDialogOnError) {
                            activity.showAlertDialog(activity.getString(R.string.txt_alert), activity.getString(R.string.invalid_phn_no));
                        }
                        return "";
                    }
                    number = number.substring(4);
                }

                response = number;
            }
        }
        return response;
    }

    /**
     * Builds a profile update request only when "mptProfile" is stored: the user's number is
     * normalised, encrypted with the session-derived RC4 key as in encryptMsisdn, and paired with
     * the language code and the profile's "idnumber"; every other field is sent blank or zero. An
     * unset profile returns null.
     */
    public static JSONObject buildProfileRequest(Context context) {
        JSONObject requestJson = null;

        try {
            String profileString = SecurePrefs.getInstance(context).getString("mptProfile");
            if (!TextUtils.isEmpty(profileString)) {
                JSONObject profileJson = new JSONObject(profileString);

                requestJson = new JSONObject();
                SignatureHelper signatureHelper = new SignatureHelper();
                String oauthEncoded = SecurePrefs.getInstance(context).getString("oauth");
                Rc4Codec rc4Codec = new Rc4Codec(signatureHelper.oddChars(oauthEncoded));

                String rawMsisdn = getMsisdn(context);
                // The context is cast to BaseActivity for the normaliser; any other context throws
                // ClassCastException, which the catch turns into a null result.
                String normalizedMsisdn = AppUtils.validateAndNormalizeMsisdn((BaseActivity) context, rawMsisdn, false);

                // When the stored number fails normalisation, the codec is handed "".
                requestJson.put("usermsisdn", rc4Codec.encrypt(normalizedMsisdn));
                requestJson.put("lang", getLanguageCode(context));
                requestJson.put("channel", "ODP");
                requestJson.put("gender", "");
                requestJson.put("dob", "");
                requestJson.put("address", "");
                requestJson.put("name", "");
                requestJson.put("idtype", 0);
                requestJson.put("idvalue", profileJson.optString("idnumber", ""));
                requestJson.put("altmobileno", "");
                requestJson.put("email", "");
                requestJson.put("idexpirydate", "");
                requestJson.put("image1", "");
                requestJson.put("image2", "");
                requestJson.put("mpin", "");
                requestJson.put("confirm_mpin", "");
            }
        } catch (Exception e) {
            AppLogger.logException(e);
            requestJson = null;
        }

        return requestJson;
    }

    /**
     * Chooses the next popup to show from the "popups" JSON, or null. Items are sorted by "order"
     * and walked in turn; an item needs a "cid" from "1" to "7" and "show" "Y", then its
     * schedules, or a 30-day default, decide from ChatStore counts whether it may show. The chosen
     * item is returned with "enableclose" set and, when a schedule decided it, "actualScheduled"
     * holding that schedule. If nothing qualifies, histories are reset and the method calls itself
     * once with alreadyTriedReset true, which stops further recursion.
     */
    public static JSONObject getAlertPopupsOrNull(Context context, int sourceType, boolean alreadyTriedReset, boolean skipLoginPopup) {
        try {
            String rawPopups = SecurePrefs.getInstance(context).getString("popups");
            AppLogger.logInfo("popups", "Popups: in Utils: " + rawPopups);

            // The text "null" is treated like an unset value; a missing "data" array throws and
            // the catch returns null.
            if (TextUtils.isEmpty(rawPopups) || "null".equalsIgnoreCase(rawPopups)) {
                return null;
            }

            JSONObject rootObj = new JSONObject(rawPopups);
            JSONArray popupList = rootObj.getJSONArray("data");
            // A non-object entry makes sortJsonArrayByKey return an empty array, so the loop below
            // then sees no items.
            popupList = AppUtils.sortJsonArrayByKey(popupList, "order");

            for (int i = 0; i < popupList.length(); i++) {
                JSONObject item = popupList.optJSONObject(i);
                if (item == null) continue;

                String cid = item.optString("cid");
                String show = item.optString("show");
                if (!isValidCategoryId(cid) || !"Y".equalsIgnoreCase(show)) continue;

                // Update check logic
                if (item.has("updatetime") && !"null".equalsIgnoreCase(item.optString("updatetime")) &&
                        !TextUtils.isEmpty(item.optString("updatetime"))) {

                    // A server "updatetime" that differs from the one saved under
                    // "<id>#<cid>updatetime_local" removes this popup's ChatStore records through
                    // deletePopup for this id and cid.
                    if (!item.optString("updatetime").equalsIgnoreCase(
                            SecurePrefs.getInstance(context).getString(item.optString("id") + "#" + cid + "updatetime_local"))) {
                        ChatStore.getInstance(context).deletePopup(item.optString("id"), cid);
                    }

                    // Only the plain "updatetime" key is written here; nothing in this method
                    // updates the "_local" copy that the comparison reads.
                    SecurePrefs.getInstance(context).putString(item.optString("id") + "#" + cid + "updatetime",
                            item.optString("updatetime"));
                }

                // An item counts as scheduled only when "schedule" is a non-empty array; anything
                // else takes the 30-day default branch.
                boolean hasSchedule = item.has("schedule") && item.optJSONArray("schedule") != null &&
                        item.optJSONArray("schedule").length() > 0;

                if (hasSchedule) {
                    JSONArray scheduleArray = item.getJSONArray("schedule");
                    // Once a default schedule has used up its count, later default schedules of
                    // the same item are not offered; user-status schedules are unaffected.
                    boolean defaultScheduleExhausted = false;
                    // Set when the current user's status appears in a schedule's "userstatus"
                    // list; it carries into later entries of the same item until one of them fails
                    // its test.
                    boolean isUserSchedule = false;

                    for (int j = 0; j < scheduleArray.length(); j++) {
                        JSONObject scheduleItem = scheduleArray.optJSONObject(j);
                        JSONArray userStatuses = scheduleItem.optJSONArray("userstatus");

                        // A schedule with "default" "0" and a "userstatus" array applies to the
                        // listed statuses only; any other schedule is treated as a default for
                        // everyone.
                        if ("0".equalsIgnoreCase(scheduleItem.optString("default")) && userStatuses != null) {
                            String statusList = "";

                            // Builds a quoted, comma-separated list for countPopupsByStatus, so
                            // statuses 2 and 5 become "'2','5'".
                            for (int k = 0; k < userStatuses.length(); k++) {
                                statusList = TextUtils.isEmpty(statusList)
                                        ? "'" + userStatuses.getString(k) + "'"
                                        : statusList + ",'" + userStatuses.getString(k) + "'";

                                // The user's status is AppConfig.cachedIntValue, set through
                                // setCachedIntValue, compared as text.
                                if (("" + AppConfig.cachedIntValue).equalsIgnoreCase(userStatuses.getString(k))) {
                                    isUserSchedule = true;
                                }
                            }

                            // The window runs from local midnight "days" - 1 days ago until now,
                            // so "days" counts calendar days including today: 1 covers today only
                            // and 7 covers today and the six days before. A missing "days" reads
                            // as 0, which puts the start at tomorrow's midnight.
                            int userCount = ChatStore.getInstance(context).countPopupsByStatus(item.optString("id"), cid,
                                    statusList, getDateDaysAgo(scheduleItem.optInt("days", 0) - 1), clearMediaPickerStamp());

                            // The popup is offered when fewer than "count" displays fall in the
                            // window and the user's status matched; showScheduledPopup still
                            // applies the category 4 and 6 rules and returns false when they hold
                            // it back, and the loop then moves on to the next schedule.
                            if (userCount < scheduleItem.optInt("count", 0) && isUserSchedule) {
                                boolean validated = showScheduledPopup(context, sourceType, skipLoginPopup, item, scheduleItem, userCount);
                                if (validated) {
                                    item.put("actualScheduled", scheduleItem);
                                    return item;
                                }
                            } else {
                                // When the count is used up or the status did not match, the flag
                                // is cleared so a later schedule must match on its own.
                                isUserSchedule = false;
                            }
                        } else {
                            // Default schedules count every display of the popup in the same
                            // calendar-day window, with no status filter.
                            int rescheduleCount = ChatStore.getInstance(context).countPopups(item.optString("id"), cid,
                                    getDateDaysAgo(scheduleItem.optInt("days", 0) - 1), clearMediaPickerStamp());

                            // "enableclose" is copied from the schedule before the category rules
                            // run, so an item held back here still carries that value.
                            if (rescheduleCount < scheduleItem.optInt("count", 0) && !defaultScheduleExhausted) {
                                item.put("enableclose", scheduleItem.optString("enableclose"));

                                // Category 4 needs hasAlertPopup, category 6 needs skipLoginPopup
                                // false, and every other category shows at once; each shown popup
                                // logs a "contextual" action tagged "login" when sourceType is 1
                                // and "home" otherwise, with the display number count + 1.
                                if (isTypeFour(cid)) {
                                    if (hasAlertPopup(context)) {
                                        AnalyticsLogger.getInstance().logAction(context, sourceType == 1 ? "login" : "home", "contextual", "",
                                                cid, item.optString("name"),
                                                "" + scheduleItem.optInt("days", 0),
                                                "" + scheduleItem.optInt("count", 0),
                                                "" + (rescheduleCount + 1), "");
                                        item.put("actualScheduled", scheduleItem);
                                        return item;
                                    }
                                } else if (isTypeSix(cid)) {
                                    if (!skipLoginPopup) {
                                        AnalyticsLogger.getInstance().logAction(context, sourceType == 1 ? "login" : "home", "contextual", "",
                                                cid, item.optString("name"),
                                                "" + scheduleItem.optInt("days", 0),
                                                "" + scheduleItem.optInt("count", 0),
                                                "" + (rescheduleCount + 1), "");
                                        item.put("actualScheduled", scheduleItem);
                                        return item;
                                    }
                                } else {
                                    AnalyticsLogger.getInstance().logAction(context, sourceType == 1 ? "login" : "home", "contextual", "",
                                            cid, item.optString("name"),
                                            "" + scheduleItem.optInt("days", 0),
                                            "" + scheduleItem.optInt("count", 0),
                                            "" + (rescheduleCount + 1), "");
                                    item.put("actualScheduled", scheduleItem);
                                    return item;
                                }
                            } else {
                                defaultScheduleExhausted = true;
                            }
                        }
                    }
                } else {
                    // Unscheduled popups count displays from midnight 29 days ago until now, a
                    // 30-day window; that count is only reported in analytics and does not limit
                    // showing.
                    int popupCount = ChatStore.getInstance(context).countPopups(item.optString("id"), cid,
                            getDateDaysAgo(29), clearMediaPickerStamp());

                    // Unscheduled popups are marked closable.
                    item.put("enableclose", "Y");

                    // As in the scheduled branch, category 4 waits for hasAlertPopup and category
                    // 6 for skipLoginPopup being false; other categories return at once.
                    if (isTypeFour(cid)) {
                        if (hasAlertPopup(context)) {
                            if (!isTypeSix(cid)) {
                                AnalyticsLogger.getInstance().logAction(context, sourceType == 1 ? "login" : "home", "contextual", "",
                                        cid, item.optString("name"), "", "", "" + (popupCount + 1), "");
                                return item;
                            } else if (!skipLoginPopup) {
                                AnalyticsLogger.getInstance().logAction(context, sourceType == 1 ? "login" : "home", "contextual", "",
                                        cid, item.optString("name"), "", "", "" + (popupCount + 1), "");
                                return item;
                            }
                        }
                    } else if (!isTypeSix(cid)) {
                        AnalyticsLogger.getInstance().logAction(context, sourceType == 1 ? "login" : "home", "contextual", "",
                                cid, item.optString("name"), "", "", "" + (popupCount + 1), "");
                        return item;
                    } else if (!skipLoginPopup) {
                        AnalyticsLogger.getInstance().logAction(context, sourceType == 1 ? "login" : "home", "contextual", "",
                                cid, item.optString("name"), "", "", "" + (popupCount + 1), "");
                        return item;
                    }
                }
            }

            // Global reset
            if ("Y".equalsIgnoreCase(rootObj.optString("repeat")) && !alreadyTriedReset) {
                // With a root "repeat" of "Y", all non-nudge popup history and per-popup
                // timestamps are cleared and the search runs once more.
                AppLogger.logInfo("popups", "Popups: global reset");
                resetPopups(context, false);
                return getAlertPopupsOrNull(context, sourceType, true, skipLoginPopup);
            } else if (!alreadyTriedReset) {
                // Popup-specific reset
                for (int i = 0; i < popupList.length(); i++) {
                    JSONObject item = popupList.optJSONObject(i);
                    if (item == null) continue;

                    // Otherwise only items with their own "repeat" "Y" lose their ChatStore
                    // history before the retry.
                    if ("Y".equalsIgnoreCase(item.optString("repeat"))) {
                        AppLogger.logInfo("popups", "Popups: popup reset id: " + item.optString("id"));
                        ChatStore.getInstance(context).deletePopup(item.optString("id"), item.optString("cid"));
                    }
                }
                // The retry happens even when no item repeats, but alreadyTriedReset makes it the
                // last one, so at most two passes run.
                return getAlertPopupsOrNull(context, sourceType, true, skipLoginPopup);
            }

        } catch (Exception e) {
            AppLogger.logException(e);
        }

        return null;
    }

    /**
     * Same trimming and length rules as normalizeMsisdnWithDialog, returning the 10-digit local
     * form without "95", but every error shows the custom dialog with the "pepon" text and an
     * error icon. An empty input returns "" before any stripping.
     */
    public static String normalizeMobileForPepon(BaseActivity activity, String input, boolean showDialogOnError, int key) {
        String response = "";
        String radioTitle = input.trim();
        String pepon = AppStringsManager.getInstance().getStringOrResource(activity, "pepon", R.string.pepon);

        if (TextUtils.isEmpty(radioTitle.trim())) {
            if (showDialogOnError) {
                activity.showCustomDialog(-1, R.drawable.ic_error_icon_color, "", pepon, 1, activity.getString(R.string.ok), "", null, null, false);
            }
            return response;
        }

        String number = stripSpacesAndPlus(radioTitle);

        // validateShortNumber rejects fewer than 10 digits and 10 digits starting with 0, with no
        // null checks on its arguments.
        if (validateShortNumber(activity, number, showDialogOnError)) {
            return response;
        }

        if (number.length() == 11 && number.startsWith("0")) {
            number = number.substring(1);
        } else if (number.length() == 11 && !number.startsWith("0")) {
            if (showDialogOnError) {
                activity.showCustomDialog(-1, R.drawable.ic_error_icon_color, "", pepon, 1, activity.getString(R.string.ok), "", null, null, false);
            }
            return response;
        }

        if (number.length() == 12) {
            if (!number.startsWith("00") && !number.startsWith("95")) {
                if (showDialogOnError) {
                    activity.showCustomDialog(-1, R.drawable.ic_error_icon_color, "", pepon, 1, activity.getString(R.string.ok), "", null, null, false);
                }
                return response;
            } else {
                number = number.substring(2);
            }
        }

        if (number.length() == 14) {
            if (number.startsWith("0095")) {
                number = number.substring(4);
            } else {
                if (showDialogOnError) {
                    activity.showCustomDialog(-1, R.drawable.ic_error_icon_color, "", pepon, 1, activity.getString(R.string.ok), "", null, null, false);
                }
                return response;
            }
        }

        return number;
    }

    /**
     * Writes an explicit SQL NULL for a null value instead of leaving the key out, so an update
     * through these values clears the column rather than keeping its old content.
     */
    public static void putNullableInt(ContentValues cv, String key, Integer value) {
        try {
            if (value == null) {
                cv.putNull(key);
            } else {
                cv.put(key, value);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Returns "" for null, empty or any text that trims to "null" in any case; other text comes
     * back untrimmed, so " NULL " gives "" and " a " stays " a ".
     */
    public static String sanitizeString(String value) {
        String string = "";
        if (!TextUtils.isEmpty(value)) {
            string = !"null".equalsIgnoreCase(value.trim()) ? value : string;
        }
        return string;
    }

    /**
     * Like validateAndNormalizeMsisdn, but errors use showSimpleMessage with
     * R.drawable.ic_error_vaan, the empty check uses the "peaan" text and the rest "pevaan", and a
     * 10-digit number starting with 0 is accepted. "0123456789" therefore becomes "950123456789".
     * The input is not trimmed before the empty check.
     */
    public static String normalizeVaanNumber(BaseActivity activity, String input, boolean showErrors) {
        String number = "";
        if (isEmptyMsisdn(activity, input, showErrors)) {
            return number;
        }
        input = input.replace(" ", "").replace("+", "");
        // Only length is checked here, so "0123456789" passes where isInvalidNumberLength10 would
        // reject it.
        if (isTooShortVaan(activity, input, showErrors)) {
            return number;
        }

        if (input.length() == 11 && input.startsWith("0")) {
            input = input.substring(1);
        } else if (input.length() == 11 && !input.startsWith("0")) {
            if (showErrors) {
                activity.showSimpleMessage(R.drawable.ic_error_vaan,
                        AppStringsManager.getInstance().getStringOrResource(activity, "pevaan", R.string.pevaan));
            }
            return number;
        }

        if (input.length() == 12) {
            if (!input.startsWith("00") && !input.startsWith("95")) {
                if (showErrors) {
                    activity.showSimpleMessage(R.drawable.ic_error_vaan,
                            AppStringsManager.getInstance().getStringOrResource(activity, "pevaan", R.string.pevaan));
                }
                return number;
            }
            input = input.substring(2);
        }

        if (input.length() == 14) {
            if (input.startsWith("0095")) {
                input = input.substring(4);
            } else {
                if (showErrors) {
                    activity.showSimpleMessage(R.drawable.ic_error_vaan,
                            AppStringsManager.getInstance().getStringOrResource(activity, "pevaan", R.string.pevaan));
                }
                return number;
            }
        }

        // Mirrors prefixCountryCode: exactly ten digits gain "95", other lengths pass as they are.
        if (input.length() == 10) {
            input = "95" + input;
        }

        return input;
    }

    /**
     * Same null handling as putNullableInt, for text columns.
     */
    public static void putNullableString(ContentValues cv, String key, String value) {
        try {
            if (value == null) {
                cv.putNull(key);
            } else {
                cv.put(key, value);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    public static String getFlowNo(Context context) {
        return SecurePrefs.getInstance(context).getString("flowNo");
    }

    /**
     * Shorter-number variant: one leading "0" is removed before spaces and plus signs go, and the
     * minimum length is 7 rather than 10; the 11, 12 and 14-digit rules then match
     * validateAndNormalizeMsisdn, with no "95" added. "0 1234567" becomes "1234567".
     */
    public static String normalizeMsisdnShort(BaseActivity activity, String raw, boolean showDialog) {
        String normalized;
        String msisdn = raw.trim();

        if (msisdn.isEmpty()) {
            if (showDialog) {
                activity.showAlertDialog(
                        activity.getString(R.string.txt_alert),
                        AppStringsManager.getInstance()
                                .getStringOrResource(activity, "peMsisdn", R.string.peMsisdn)
                );
            }
            normalized = "";
        } else {
            // The zero is removed before stripping, so in "+09123456789" the plus hides it and the
            // later 11-digit rule drops it instead, giving "9123456789".
            if (msisdn.startsWith("0")) {
                msisdn = msisdn.substring(1);
            }

            msisdn = stripSpacesAndPlus(msisdn);

            if (isInvalidNumberLength7(activity, msisdn, showDialog)) {
                normalized = "";
            } else {
                if (msisdn.length() == 11 && msisdn.startsWith("0")) {
                    msisdn = msisdn.substring(1);
                } else if (msisdn.length() == 11 && !msisdn.startsWith("0")) {
                    if (showDialog) {
                        activity.showAlertDialog(
                                activity.getString(R.string.txt_alert),
                                activity.getString(R.string.invalid_phn_no)
                        );
                    }
                    return "";
                }

                if (msisdn.length() == 12) {
                    if (!msisdn.startsWith("00") && !msisdn.startsWith("95")) {
                        if (showDialog) {
                            activity.showAlertDialog(
                                    activity.getString(R.string.txt_alert),
                                    activity.getString(R.string.invalid_phn_no)
                            );
                        }
                        return "";
                    }
                    msisdn = msisdn.substring(2);
                }

                if (msisdn.length() == 14) {
                    if (!msisdn.startsWith("0095")) {
                        if (showDialog) {
                            activity.showAlertDialog(
                                    activity.getString(R.string.txt_alert),
                                    activity.getString(R.string.invalid_phn_no)
                            );
                        }
                        return "";
                    }
                    msisdn = msisdn.substring(4);
                }

                normalized = msisdn;
            }
        }

        return normalized;
    }

    /**
     * Milliseconds left before the qb interval elapses: "showqbrefreshtime" holds seconds and
     * "qb_last_updatedtime" epoch millis. With 300 and a last update 100 s ago the result is
     * 300,000 - 100,000 = 200,000; once the interval has passed, or either value is unset, it is
     * 0. A non-numeric stored value throws to the caller.
     */
    public static long getQbRemainingMillis(Context context) {
        long remainingMillis;

        String qbInterval = SecurePrefs.getInstance(context).getString("showqbrefreshtime");
        String last = SecurePrefs.getInstance(context).getString("qb_last_updatedtime");
        if (!TextUtils.isEmpty(qbInterval) && !TextUtils.isEmpty(last)) {
            long interval = Long.parseLong(qbInterval);
            long lastUpdated = Long.parseLong(last);
            long now = System.currentTimeMillis();

            long noww = now - lastUpdated;
            long futureMillis = interval * 1000;
            if (noww < futureMillis) {
                long calculatedMillis = futureMillis - (now - lastUpdated);
                AppLogger.logInfo("Balance tick REM if isEligible", "Balance tick REM getMillis: "
                        + qbInterval + ", remaining: now: " + now + ", last: "
                        + lastUpdated + ", remaining: " + calculatedMillis);

                remainingMillis = calculatedMillis;
            } else {
                AppLogger.logInfo("Balance tick REM else isEligible", "Balance tick REM getMillis: "
                        + qbInterval + ", remaining:0 " + (now - lastUpdated));
                remainingMillis = 0L;
            }
        } else {
            remainingMillis = 0L;
        }
        return remainingMillis;
    }

    /**
     * Maps tab ids to analytics names: 0 and 10 "Home", 11 "Buypacks", 32 "Nini", 34 and 35
     * "Settings", anything else "Other".
     */
    public static String getTabName(int tabId) {
        String tabName = "Other";

        if (tabId == 10 || tabId == 0) {
            tabName = "Home";
        } else if (tabId == 11) {
            tabName = "Buypacks";
        } else if (tabId == 32) {
            tabName = "Nini";
        } else if (tabId == 34 || tabId == 35) {
            tabName = "Settings";
        }

        return tabName;
    }

    /**
     * Trims, strips spaces and plus signs, applies the usual 11, 12 and 14-digit rules and adds
     * "95" to a 10-digit result, like validateAndNormalizeMsisdn; errors show the "pevsn" alert,
     * and an empty input the "no_num_to_verify" alert, only when isExternalSIM is true.
     * "09123456789" becomes "959123456789".
     */
    public static String normalizeVsnNumber(BaseActivity activity, String input, boolean isExternalSIM) {
        input = input.trim();
        String result = "";

        if (validateEmptyNumber(activity, input, isExternalSIM)) {
            return result;
        }

        input = input.replace(" ", "").replace("+", "");

        // Under 10 digits, or 10 starting with 0, is rejected here directly rather than through
        // isInvalidNumberLength10, so a null activity is not rejected when isExternalSIM is false.
        if (input.length() < 10) {
            if (isExternalSIM) {
                activity.showAlertDialog(activity.getString(R.string.txt_alert),
                        AppStringsManager.getInstance().getStringOrResource(activity, "pevsn", R.string.pevsn));
            }
            return result;
        } else if (input.length() == 10 && input.startsWith("0")) {
            if (isExternalSIM) {
                activity.showAlertDialog(activity.getString(R.string.txt_alert),
                        AppStringsManager.getInstance().getStringOrResource(activity, "pevsn", R.string.pevsn));
            }
            return result;
        } else if (input.length() == 11) {
            if (input.startsWith("0")) {
                input = input.substring(1);
            } else {
                if (isExternalSIM) {
                    activity.showAlertDialog(activity.getString(R.string.txt_alert),
                            AppStringsManager.getInstance().getStringOrResource(activity, "pevsn", R.string.pevsn));
                }
                return result;
            }
        }

        if (input.length() == 12) {
            if (!input.startsWith("00") && !input.startsWith("95")) {
                if (isExternalSIM) {
                    activity.showAlertDialog(activity.getString(R.string.txt_alert),
                            AppStringsManager.getInstance().getStringOrResource(activity, "pevsn", R.string.pevsn));
                }
                return result;
            } else {
                input = input.substring(2);
            }
        }

        if (input.length() == 14) {
            if (input.startsWith("0095")) {
                input = input.substring(4);
            } else {
                if (isExternalSIM) {
                    activity.showAlertDialog(activity.getString(R.string.txt_alert),
                            AppStringsManager.getInstance().getStringOrResource(activity, "pevsn", R.string.pevsn));
                }
                return result;
            }
        }

        if (input.length() == 10) {
            result = "95" + input;
        } else {
            result = input;
        }

        return result;
    }

    /**
     * Waits 5,000 ms on the main thread, then empties the external cache folder and, when a path
     * is given, deletes that one file. The try only guards the posting; clearExternalCache and
     * deleteFile each catch their own exceptions. The context stays referenced until the delay
     * ends.
     */
    public static void scheduleCacheCleanup(Context context, String backupCachePath) {
        try {
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                clearExternalCache(context);
                if (!TextUtils.isEmpty(backupCachePath)) {
                    deleteFile(backupCachePath);
                }
            }, 5000);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * cornerRadius is in pixels and gradientType takes GradientDrawable's constants such as
     * LINEAR_GRADIENT; the colours run from first to last along orientation.
     */
    public static GradientDrawable createGradientDrawable(
            int[] gradientColors,
            GradientDrawable.Orientation orientation,
            int cornerRadius,
            int gradientType) {

        GradientDrawable gradientDrawable = new GradientDrawable(orientation, gradientColors);
        gradientDrawable.setGradientType(gradientType);
        gradientDrawable.setCornerRadius(cornerRadius);

        return gradientDrawable;
    }

    public static String getWctDomain(Context context) {
        return SecurePrefs.getInstance(context).getString("wct_domain");
    }

    /**
     * Returns a new array ordered by the integer value of key, ascending; Collections.sort is
     * stable, so equal orders keep their input order. If any element is not a JSON object, the
     * whole result is an empty array.
     */
    public static JSONArray sortJsonArrayByKey(JSONArray jsonArray, String key) {
        try {
            JSONArray sortedJsonArray = new JSONArray();
            List<JSONObject> jsonObjects = new ArrayList<>();

            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObjects.add(jsonArray.getJSONObject(i));
            }

            Collections.sort(jsonObjects, (jsonObjectA, jsonObjectB) -> {
                int intA = 0;
                int intB = 0;
                try {
                    intA = Integer.parseInt(jsonObjectA.getString(key));
                    intB = Integer.parseInt(jsonObjectB.getString(key));
                    return Integer.compare(intA, intB);
                } catch (JSONException | NumberFormatException ignored) {
                }
                return Integer.compare(intA, intB);
            });

            for (int i = 0; i < jsonArray.length(); i++) {
                sortedJsonArray.put(jsonObjects.get(i));
            }

            return sortedJsonArray;
        } catch (Exception e) {
            AppLogger.logException(e);
            return new JSONArray();
        }
    }

    /**
     * Home-screen badge for the stored tier: "5" and "4" use the platinum drawable, "3" gold, and
     * "2", "1" and any other id silver.
     */
    public static int getTierBadgeRes(Context context) {
        String tierId = SecurePrefs.getInstance(context).getString("customer_id");

        int resId;
        if (tierId.equalsIgnoreCase("5")) {
            resId = R.drawable.platinum_card_new_homepage;
        } else if (tierId.equalsIgnoreCase("4")) {
            resId = R.drawable.platinum_card_new_homepage;
        } else if (tierId.equalsIgnoreCase("3")) {
            resId = R.drawable.gold_card_new_homepage;
        } else if (tierId.equalsIgnoreCase("2")) {
            resId = R.drawable.silver_card_new_homepage;
        } else if (tierId.equalsIgnoreCase("1")) {
            resId = R.drawable.silver_card_new_homepage;
        } else {
            resId = R.drawable.silver_card_new_homepage;
        }

        return resId;
    }

    public static String getSecretKey(Context context) {
        return SecurePrefs.getInstance(context).getString("secretKey");
    }

    /**
     * Sorts in place, ascending by the integer held as a String tag under R.id.layoutorder; once a
     * tag cannot be read as an integer, that view and any not yet read in the same comparison
     * count as 0.
     */
    public static void sortViewsByTag(ArrayList<View> views) {
        try {
            Collections.sort(views, (view1, view2) -> {
                int tag1 = 0;
                int tag2 = 0;
                try {
                    tag1 = Integer.parseInt((String) view1.getTag(R.id.layoutorder));
                    tag2 = Integer.parseInt((String) view2.getTag(R.id.layoutorder));
                } catch (Exception e) {
                }
                return Integer.compare(tag1, tag2);
            });
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Turns the code passed to applyGradientToImage into a direction: 19 gives bottom-right to
     * top-left, 20 top to bottom, and any other value top-right to bottom-left.
     */
    private static GradientDrawable.Orientation getGradientOrientation(int orientation) {
        GradientDrawable.Orientation result = GradientDrawable.Orientation.TR_BL;
        if (19 == orientation) {
            result = GradientDrawable.Orientation.BR_TL;
        } else if (20 == orientation) {
            result = GradientDrawable.Orientation.TOP_BOTTOM;
        }
        return result;
    }

    public static String getSysAccount(Context context) {
        return SecurePrefs.getInstance(context).getString("sysAccount");
    }

    /**
     * Clears both nudge turn-off counters: the shared keys are removed and the per-number copies,
     * keyed by the stored "mm" number, are set to 0, then ChatStore's nudge popups are deleted.
     * clearUserSession calls this after resetPopups, which deletes only non-nudge popups.
     */
    public static void resetNudgeCounters(Context context) {
        SecurePrefs.getInstance(context).remove("NUDGE1turnoffcount");
        SecurePrefs.getInstance(context).remove("NUDGE2turnoffcount");
        SecurePrefs.getInstance(context).putInt(SecurePrefs.getInstance(context).getString("mm") + "NUDGE1turnoffcount_local", 0);
        SecurePrefs.getInstance(context).putInt(SecurePrefs.getInstance(context).getString("mm") + "NUDGE2turnoffcount_local", 0);
        ChatStore.getInstance(context).deleteNudgePopups();
    }

    /**
     * Builds an HTML page that embeds one video through the YouTube iframe API. When seekTo is
     * above 0, the ready handler jumps to that second and then plays or pauses as autoplay says;
     * autoplay is written into the script as "true", "false" or "null", and "null" behaves as
     * false. Fullscreen is turned off by fs=0 and by hiding the fullscreen button in CSS, and
     * getCurrentTime and isPlaying are left as global functions for a host script to query.
     */
    public static String buildYoutubePlayerHtml(
            String videoId,
            long seekTo,
            Boolean autoplay,
            Boolean unused
    ) {

        return "<html><body style='margin:0;padding:0;'>" +
                "<iframe id='ytplayer' width='100%' height='100%' src='https://www.youtube.com/embed/" + videoId
                + "?enablejsapi=1&rel=0&fs=0' frameborder='0'></iframe>" +

                "<style>" +
                "   .ytp-fullscreen-button { display: none !important; }" +
                "</style>" +

                "<script>" +
                "   var player;" +
                "   var isFullscreen = false;" +

                "   function onYouTubeIframeAPIReady() {" +
                "       player = new YT.Player('ytplayer', {" +
                "           events: {" +
                "               'onReady': onPlayerReady," +
                "               'onStateChange': onPlayerStateChange" +
                "           }" +
                "       });" +
                "   }" +

                "   function onPlayerReady(event) {" +
                "       if (" + seekTo + " > 0) {" +
                "           player.seekTo(" + seekTo + ", true);" +
                "           if (" + autoplay + ") {" +
                "               player.playVideo();" +
                "           } else {" +
                "               player.pauseVideo();" +
                "           }" +
                "       }" +
                "   }" +

                "   function onPlayerStateChange(event) {" +
                "       if (event.data == YT.PlayerState.PLAYING) {" +
                "           isVideoPlaying = true;" +
                "       } else if (event.data == YT.PlayerState.PAUSED) {" +
                "           isVideoPlaying = false;" +
                "       }" +
                "   }" +
                "   function getCurrentTime() { return player ? player.getCurrentTime() : 0; }" +

                "   function isPlaying() { return player && player.getPlayerState() === YT.PlayerState.PLAYING; }" +

                "</script>" +

                // Load YouTube API
                "<script src='https://www.youtube.com/iframe_api'></script>" +

                "</body></html>";
    }

    /**
     * Seconds stored under "wctTypeAnimIntervals" become milliseconds, so "4" gives 4,000, and
     * unset gives 3,000. It reads through the static appContext, not its parameter, and a
     * non-numeric value throws.
     */
    public static long getWctAnimInterval(Context context) {
        String value = SecurePrefs.getInstance(appContext).getString("wctTypeAnimIntervals");
        long result = 3000L;
        if (!TextUtils.isEmpty(value)) {
            result = Long.parseLong(value) * 1000L;
        }
        return result;
    }

    /**
     * Deletes all non-nudge popup history from ChatStore first, then, when "popups" holds a "data"
     * array, clears every listed popup's timestamp keys; resetLocal also blanks "popups" itself.
     * An error is logged and leaves whatever was already cleared.
     */
    public static void resetPopups(Context context, boolean resetLocal) {
        try {
            String popupsValue = SecurePrefs.getInstance(context).getString("popups");
            ChatStore.getInstance(context).deleteNonNudgePopups();
            if (TextUtils.isEmpty(popupsValue)) {
            } else {
                JSONObject json = new JSONObject(popupsValue);
                JSONArray array = json.optJSONArray("data");
                if (array == null) {
                } else {
                    // A non-object entry makes the sorted array empty, and then no timestamp keys
                    // are cleared.
                    array = AppUtils.sortJsonArrayByKey(array, "order");
                    AppUtils.clearPopupTimestamps(context, resetLocal, array);
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Converts "yyyy-MM-dd HH:mm:ss" text to "dd.MM.yyyy hh:mm a", so a time of 14:05:00 reads
     * "02:05 PM"; parseYangonTimeToMillis reads this output pattern back. Unparsable text gives
     * "".
     */
    public static String convertToDotDate(String inputDate) {
        String result = "";
        try {
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            Date date = inputFormat.parse(inputDate);
            SimpleDateFormat outputFormat = new SimpleDateFormat("dd.MM.yyyy hh:mm a", Locale.US);
            if (date != null) {
                result = outputFormat.format(date.getTime());
            }
        } catch (ParseException e) {
            AppLogger.logException(e);
        }
        return result;
    }

    /**
     * Normalises to the 95-prefixed form and swaps its first two characters for "0", so "+95
     * 9123456789" gives "09123456789"; an invalid number gives "". handleOfferClick compares
     * numbers through this, so differently typed forms of one number match.
     */
    public static String toLocalNumber(BaseActivity activity, String rawMsisdn) {
        String normalized = AppUtils.validateAndNormalizeMsisdn(activity, rawMsisdn, false);
        String response = "";

        if (!TextUtils.isEmpty(normalized)) {
            response = "0" + normalized.substring(2);
        }
        return response;
    }

    public static void resetVpnDialogFlag() {
        VpnDialog.isSkipped = false;
    }

    /**
     * The log records only whether the key is present, never its value.
     */
    public static String getKbzSecretKey(Context context) {
        String secretKey = SecurePrefs.getInstance(context).getString("kbz_secret_key");
        AppLogger.logInfo("KBZ Secret Key", "KBZ Secret Key: " + (TextUtils.isEmpty(secretKey) ? "empty" : "present"));
        return secretKey;
    }

    /**
     * False when any of "voice", "data", "sms" or "bonus" has a "measure" containing "lakh" or a
     * "dispamount" of five or more characters, counting commas: "12345" and "1,234" both give
     * false, "999" does not. Each getJSONObject call follows a non-null optJSONObject for the same
     * key, so the declared JSONException does not come from them.
     */
    public static boolean isAmountDisplayable(JSONObject balancedata) throws JSONException {
        boolean result = true;
        if (balancedata.optJSONObject("voice") != null &&
                balancedata.getJSONObject("voice")
                        .optString("measure")
                        .toLowerCase()
                        .contains("lakh")) {
            result = false;
        } else if (balancedata.optJSONObject("data") != null &&
                balancedata.getJSONObject("data")
                        .optString("measure")
                        .toLowerCase()
                        .contains("lakh")) {
            result = false;
        } else if (balancedata.optJSONObject("sms") != null &&
                balancedata.getJSONObject("sms")
                        .optString("measure")
                        .toLowerCase()
                        .contains("lakh")) {
            result = false;
        } else if (balancedata.optJSONObject("bonus") != null &&
                balancedata.getJSONObject("bonus")
                        .optString("measure")
                        .toLowerCase()
                        .contains("lakh")) {
            result = false;
        } else if (balancedata.optJSONObject("voice") != null &&
                balancedata.getJSONObject("voice").optString("dispamount").length() >= 5) {
            result = false;
        } else if (balancedata.optJSONObject("data") != null &&
                balancedata.getJSONObject("data").optString("dispamount").length() >= 5) {
            result = false;
        } else if (balancedata.optJSONObject("sms") != null &&
                balancedata.getJSONObject("sms").optString("dispamount").length() >= 5) {
            result = false;
        } else if (balancedata.optJSONObject("bonus") != null &&
                balancedata.getJSONObject("bonus").optString("dispamount").length() >= 5) {
            result = false;
        }
        return result;
    }

    /**
     * Shrinks to fit within maxWidth by maxHeight while keeping the aspect ratio, using the
     * smaller of the two ratios: 4000 x 3000 into 2048 x 2048 uses 0.512 and gives 2048 x 1536. A
     * bitmap that already fits comes back as the same object; null or recycled input, or running
     * out of memory, gives null.
     */
    private static Bitmap scaleBitmapDown(Bitmap bitmap, int maxWidth, int maxHeight) {
        Bitmap result = null;
        if (bitmap != null && !bitmap.isRecycled()) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            if (width <= maxWidth && height <= maxHeight) {
                result = bitmap;
            } else {
                float scaleWidth = ((float) maxWidth) / width;
                float scaleHeight = ((float) maxHeight) / height;
                float scale = Math.min(scaleWidth, scaleHeight);
                int newWidth = Math.round(width * scale);
                int newHeight = Math.round(height * scale);
                // Rounding can reach 0 for a very thin image, such as 10000 x 2 scaled by 0.2048,
                // and createScaledBitmap needs at least one pixel per side.
                if (newWidth <= 0) {
                    newWidth = 1;
                }
                if (newHeight <= 0) {
                    newHeight = 1;
                }
                try {
                    result = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
                } catch (OutOfMemoryError e) {
                    AppLogger.logInfo("GradientUtils", "Out of memory scaling bitmap: " + e);
                    return null;
                }
            }
        }
        return result;
    }

    public static boolean isSkipKycForm(Context context) {
        return SecurePrefs.getInstance(context).getBoolean("skip_kyc_form_l2");
    }

    /**
     * Wraps ContextCompat.checkSelfPermission for a runtime permission name such as
     * android.permission.CAMERA.
     */
    public static boolean isPermissionGranted(String permissionName, Context context) {
        return ContextCompat.checkSelfPermission(context, permissionName) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Used for scheduled user-status popups: copies the schedule's "enableclose" onto the item,
     * applies the category 4 and 6 rules, and when the popup may show logs the "contextual" action
     * with the schedule's days and count and userCount + 1, returning true. The copied
     * "enableclose" stays on the item even when false is returned.
     */
    private static boolean showScheduledPopup(Context context, int sourceType, boolean skipLoginPopup,
                                              JSONObject item, JSONObject scheduleItem, int userCount) throws JSONException {
        boolean result = false;
        item.put("enableclose", scheduleItem.optString("enableclose"));

        boolean logAnalytics = false;
        String popupId = item.optString("cid");
        if (isTypeFour(popupId)) {
            if (hasAlertPopup(context)) {
                logAnalytics = true;
            }
        } else if (isTypeSix(popupId)) {
            if (!skipLoginPopup) {
                logAnalytics = true;
            }
        } else {
            logAnalytics = true;
        }

        if (logAnalytics) {
            AnalyticsLogger.getInstance().logAction(context, sourceType == 1 ? "login" : "home", "contextual", "",
                    popupId,
                    item.optString("name"),
                    "" + scheduleItem.optInt("days", 0),
                    "" + scheduleItem.optInt("count", 0),
                    "" + (userCount + 1), "");
            result = true;
        }
        return result;
    }

    /**
     * Returns the stored profile's "l3status" text, or "" when no profile is stored;
     * getBalanceSectionStatus compares it with "rejected", "inprogress" and "approved".
     */
    public static String getClientLanguage(Context context) {
        JSONObject mptProfile = getMptProfile(context);

        if (mptProfile == null) {
            return "";
        }

        if (mptProfile.optString("l3status") == null) {
            return "";
        }

        return mptProfile.optString("l3status");
    }

    /**
     * Hides the soft keyboard using the given field's window token; a null field does nothing and
     * failures are logged.
     */
    public static void hideKeyboard(Context context, EditText editText) {
        if (editText != null) {
            try {
                InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputManager != null) {
                    inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                }
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
    }

    /**
     * Routes an offer tap: an offer with a usable "url" goes to DeeplinkHandler with the number
     * added as "mobile_deeplink", one with "byopinfo" goes to launchByopPurchase, and otherwise
     * offer types "0" and "4" open the purchase flows below. The keyboard is hidden first; only
     * types "0" and "4" lead to a flow.
     */
    public static void handleOfferClick(
            JSONObject offer,
            Pelnora activity,
            String msisdn,
            String operatorImageUrl,
            String title,
            String offerSource,
            Boolean istptoup
    ) {
        try {
            AppUtils.hideKeyboardFromActivity(activity);

            String offerType = offer.optString("offtype");
            String url = offer.optString("url");

            AppLogger.logInfo("offerType", "offerType OfferInfo::" + offerType + " offerInfo::" + offer + " url::" + url + " mobile::" + msisdn + " operatorIcon::" + operatorImageUrl + " title::" + title + " campaignSource::" + offerSource);

            // The literal "null" is treated as no URL.
            if (!"null".equals(url) && !TextUtils.isEmpty(url)) {
                offer.put("mobile_deeplink", msisdn);
                DeeplinkHandler.getInstance(activity).handleBannerClick(offer, 1, false);
                return;
            }

            JSONObject byopInfo = offer.optJSONObject("byopinfo");
            if (byopInfo != null) {
                AppUtils.launchByopPurchase(activity, byopInfo, msisdn, operatorImageUrl, offerSource);
                return;
            }

            // Purchase code for PackActivationHandler: type "0" gives 1 when the chosen number
            // matches the logged-in one after formatMsisdn and 2 otherwise; "1" and "2" give 1;
            // "4" gives 3; other types stay 0.
            int PREPAID = 0;
            if ("0".equals(offerType)) {
                String subscribedMsisdn = activity.formatMsisdn(msisdn);
                String prepaidNumber = activity.formatMsisdn(activity.getLoggedInMsisdn());
                PREPAID = subscribedMsisdn.equals(prepaidNumber) ? 1 : 2;
            } else if ("1".equals(offerType) || "2".equals(offerType)) {
                PREPAID = 1;
            } else if ("4".equals(offerType)) {
                PREPAID = 3;
            }

            if ("0".equals(offerType)) {
                // A type "0" offer proceeds when no number was chosen, when the chosen number is
                // the user's own after toLocalNumber, or when it is a gift offer with a
                // "giftpack"; the offer then gets gifting and id fields under the names below and
                // goes to a new PackActivationHandler. Any other number shows the "tpinefg"
                // dialog.
                if (TextUtils.isEmpty(msisdn) || toLocalNumber(activity, getMsisdn(activity)).equalsIgnoreCase(toLocalNumber(activity, msisdn)) || (!TextUtils.isEmpty(offer.optString("giftpack")) && offer.optBoolean("isgift"))) {
                    offer.put("giftingnum", msisdn);
                    offer.put("offerid", offer.optString("offid"));
                    offer.put("offername", offer.optString("name"));
                    offer.put("bgifting", offer.optBoolean("isgift"));
                    offer.put("giftpackid", offer.optString("giftpack"));
                    offer.put("vippoints", offer.optJSONArray("vippts"));
                    PackActivationHandler packActivationHandler = new PackActivationHandler(activity);
                    packActivationHandler.setOperatorIcon(operatorImageUrl);
                    packActivationHandler.setUseProcessor(istptoup);
                    packActivationHandler.initOffer(PREPAID, offer, offer.optString("subtabid"), offer.optString("uniqueid"), offer.optString("name"), true, null, offerSource);
                } else {
                    activity.showClosableMessageDialog(R.drawable.ic_error_gift, "", AppStringsManager.getInstance().getStringOrResource(activity, "tpinefg", R.string.tpinefg), -1, activity.getString(R.string.ok), "", null, null, true);
                }
            } else if ("4".equals(offerType)) {
                // A type "4" offer allows only the user's own number, or none; it builds a payment
                // request with requestId 901 and packType 3, copies "amount" into "price" on both
                // the request and the offer, and opens the payment panel with it.
                if (TextUtils.isEmpty(msisdn) || toLocalNumber(activity, getMsisdn(activity)).equalsIgnoreCase(toLocalNumber(activity, msisdn))) {
                    Bundle b = new Bundle();
                    b.putInt("requestId", 901);
                    JSONObject requestOffer = new JSONObject();
                    requestOffer.put("giftingnum", msisdn);
                    requestOffer.put("offerid", offer.optString("offid"));
                    String amount = offer.optString("amount");
                    requestOffer.put("price", amount);
                    requestOffer.put("amount", amount);
                    requestOffer.put("lang", getLanguageCode(activity));
                    requestOffer.put("channel", "ODP");
                    requestOffer.put("campsrc", offerSource);
                    requestOffer.put("reftransid", offer.optString("reftransid"));
                    offer.put("price", amount);
                    b.putInt("packType", 3);
                    b.putString("requestOffer", requestOffer.toString());
                    b.putString("offer", offer.toString());
                    b.putBoolean("isGiftClicked", false);
                    b.putString("image_icon", operatorImageUrl);
                    activity.openPaymentPanelWithListener(b);
                } else {
                    activity.showClosableMessageDialog(R.drawable.ic_error_gift, "", AppStringsManager.getInstance().getStringOrResource(activity, "tpinefg", R.string.tpinefg), -1, activity.getString(R.string.ok), "", null, null, true);
                }
            }
        } catch (JSONException e) {
            AppLogger.logException(e);
        }
    }

    /**
     * A BaseActivity answers with its own getLanguage; any other context reads the stored
     * "language" and falls back to "1" when it is blank.
     */
    public static String getLanguageCode(Context context) {
        String language;
        if (context instanceof BaseActivity) {
            return ((BaseActivity) context).getLanguage();
        } else {
            language = SecurePrefs.getInstance(context).getString("language");
            if (!language.trim().isEmpty()) {
                return language;
            } else {
                return "1";
            }
        }
    }

    /**
     * Hides the keyboard for whichever view holds focus; nothing happens when no view is focused.
     */
    public static void hideKeyboardFromActivity(Activity activity) {
        try {
            if (activity.getCurrentFocus() != null) {

                InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputManager != null && activity.getCurrentFocus() != null) {
                    inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Rewraps the current hint in an AbsoluteSizeSpan with dip true, so size is in
     * density-independent pixels across the whole hint; a hint set later replaces the span.
     */
    public static void setHintSize(EditText editText, float size) {
        CharSequence hint = editText.getHint();
        if (hint != null) {
            SpannableString spannable = new SpannableString(hint);
            spannable.setSpan(new AbsoluteSizeSpan((int) size, true), 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            editText.setHint(spannable);
        }
    }

    /**
     * Blanks the four "updatetime" keys kept for each "<id>#<cid>" pair; with clearPopups true it
     * also blanks the stored "popups" text. Because "updatetime_local" becomes "", the next
     * getAlertPopupsOrNull pass sees every non-empty server update time as different and deletes
     * that popup's history again.
     */
    private static void clearPopupTimestamps(Context context, boolean clearPopups,
                                             JSONArray sortedDataArray) {
        if (sortedDataArray != null) {
            for (int i = 0; i < sortedDataArray.length(); i++) {
                JSONObject object = sortedDataArray.optJSONObject(i);
                if (object != null) {
                    String popupKey = object.optString("id") + "#" + object.optString("cid");
                    SecurePrefs.getInstance(context).putString(popupKey + "updatetime", "");
                    SecurePrefs.getInstance(context).putString(popupKey + "updatetime_local", "");
                    SecurePrefs.getInstance(context).putString(popupKey + "updatetime_local1", "");
                    SecurePrefs.getInstance(context).putString(popupKey + "updatetime_local2", "");
                    if (clearPopups) {
                        SecurePrefs.getInstance(context).putString("popups", "");
                    }
                }
            }
        }
    }

    public static String getHtmlAssetUrl(Context context, JSONObject item) {
        String fileUri = "";
        if (item == null) {
            return fileUri;
        }
        String filePath = "/assets/(DYNPATH)/".replace("(DYNPATH)", item.optString("name") + item.optString("id") + item.optString("url"));
        filePath = context.getFilesDir() + filePath;

        fileUri = "file://" + filePath.replace(".html/", ".html");
        return fileUri;
    }

    public static boolean isOfflineMode() {
        return false;
    }

    /**
     * Sets all four margins in pixels; the view's layout params must be MarginLayoutParams,
     * otherwise the cast throws, and null params throw as well.
     */
    public static void setMargins(View view, int left, int top, int right, int bottom) {
        ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        p.leftMargin = left;
        p.topMargin = top;
        p.rightMargin = right;
        p.bottomMargin = bottom;
        view.setLayoutParams(p);
    }

    /**
     * Recolours the image with a two-colour linear gradient while keeping its shape: the gradient
     * is combined over the original with SRC_IN, so colour appears where the original is opaque
     * and takes its alpha. The colour arguments are resource ids read through
     * ContextCompat.getColor. Large images are first scaled to fit 2048 x 2048, and the new bitmap
     * replaces the view's image; failures before setImageBitmap leave the image as it was.
     */
    public static void applyGradientToImage(Context context, ImageView imageView,
                                            int startColorResId, int endColorResId,
                                            int orientationResId) {
        try {
            Drawable originalDrawable = imageView.getDrawable();
            if (originalDrawable == null) {
                return;
            }

            Bitmap originalBitmap = drawableToBitmap(originalDrawable);
            if (originalBitmap == null || originalBitmap.isRecycled()) {
                return;
            }

            int imageWidth = originalBitmap.getWidth();
            int imageHeight = originalBitmap.getHeight();

            if (imageWidth <= 0 || imageHeight <= 0) {
                AppLogger.logInfo("GradientUtils", "Invalid bitmap dimensions: " + imageWidth + "x" + imageHeight);
                return;
            }

            long bitmapSize = (long) imageWidth * imageHeight;
            // 4 x 1024 x 1024 is 4,194,304 pixels, which a 2048 x 2048 image reaches exactly
            // without exceeding, so the side limits decide: 3000 x 2000 exceeds both and scales to
            // 2048 x 1365.
            if (bitmapSize > 4 * 1024 * 1024 || imageWidth > 2048 || imageHeight > 2048) {
                AppLogger.logInfo("GradientUtils", "Bitmap too large, scaling down: " + imageWidth + "x" + imageHeight);
                Bitmap scaledBitmap = scaleBitmapDown(originalBitmap, 2048, 2048);
                if (scaledBitmap != null && scaledBitmap != originalBitmap) {
                    // The original is recycled only when it is not the view's own bitmap, that is
                    // when drawableToBitmap drew a fresh copy; the bitmap the view is still
                    // drawing must stay intact.
                    if (!(originalDrawable instanceof BitmapDrawable)
                            || ((BitmapDrawable) originalDrawable).getBitmap() != originalBitmap) {
                        originalBitmap.recycle();
                    }
                    originalBitmap = scaledBitmap;
                    imageWidth = originalBitmap.getWidth();
                    imageHeight = originalBitmap.getHeight();
                } else {
                    AppLogger.logInfo("GradientUtils", "Failed to scale bitmap, skipping gradient");
                    return;
                }
            }

            // orientationResId goes through getGradientOrientation, which reads it as a code, 19
            // or 20, not as a resource id.
            GradientDrawable gradientDrawable = new GradientDrawable(
                    AppUtils.getGradientOrientation(orientationResId),
                    new int[]{ContextCompat.getColor(context, startColorResId),
                            ContextCompat.getColor(context, endColorResId)}
            );
            gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);

            Bitmap gradientBitmap = null;
            Bitmap resultBitmap = null;

            try {
                gradientBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
                if (gradientBitmap == null) {
                    AppLogger.logInfo("GradientUtils", "Failed to create gradient bitmap");
                    return;
                }

                Canvas bitmapCanvas = new Canvas(gradientBitmap);
                gradientDrawable.setBounds(0, 0, imageWidth, imageHeight);
                gradientDrawable.draw(bitmapCanvas);

                resultBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
                if (resultBitmap == null) {
                    AppLogger.logInfo("GradientUtils", "Failed to create final bitmap");
                    return;
                }

                Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                // ComposeShader takes the destination first and the source second, so the original
                // is the destination and the gradient the source; SRC_IN keeps the source only
                // where the destination has alpha.
                ComposeShader composeShader = new ComposeShader(
                        new BitmapShader(originalBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP),
                        new BitmapShader(gradientBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP),
                        PorterDuff.Mode.SRC_IN
                );
                maskPaint.setShader(composeShader);

                Canvas resultCanvas = new Canvas(resultBitmap);
                resultCanvas.drawRect(0, 0, imageWidth, imageHeight, maskPaint);

                imageView.setImageBitmap(resultBitmap);

            } catch (OutOfMemoryError e) {
                AppLogger.logInfo("GradientUtils", "Out of memory creating gradient bitmap: " + e);
                // On running out of memory both new bitmaps are recycled and a collection is
                // requested; the view keeps its old image because setImageBitmap had not run.
                if (gradientBitmap != null && !gradientBitmap.isRecycled()) {
                    gradientBitmap.recycle();
                }
                if (resultBitmap != null && !resultBitmap.isRecycled()) {
                    resultBitmap.recycle();
                }
                System.gc();
            } finally {
                // The result bitmap stays alive because the image view now shows it
                if (gradientBitmap != null && !gradientBitmap.isRecycled()) {
                    gradientBitmap.recycle();
                }
            }
        } catch (Exception e) {

            AppLogger.logException(e);
            AppLogger.logInfo("GradientUtils", "Error applying gradient to image: " + e);
        }
    }

    public static String getLiveChatType(Context context) {
        return SecurePrefs.getInstance(context).getString("liveChatType");
    }

    /**
     * True when the stored own number, less one leading 0, appears anywhere inside the
     * "debugLogsMsisdns" text; the match is by substring, so any listed number containing it also
     * counts.
     */
    public static boolean isDebugLogMsisdn(Context context) {
        boolean result = false;
        String mainMsisdn = getMsisdn(context);
        String allowedMsisdns = SecurePrefs.getInstance(context).getString("debugLogsMsisdns");
        if (!TextUtils.isEmpty(mainMsisdn) && !TextUtils.isEmpty(allowedMsisdns)) {

            if (mainMsisdn.startsWith("0")) {
                mainMsisdn = mainMsisdn.substring(1);
            }

            if (allowedMsisdns.contains(mainMsisdn)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Stores the status that getAlertPopupsOrNull compares with schedule "userstatus" entries.
     */
    public static void setCachedIntValue(int value) {
        AppConfig.cachedIntValue = value;
    }

    /**
     * Starts a byop purchase: at least one of "data", "onnet" and "offnet" must be non-zero, or an
     * alert is shown instead. The request gets the total rounded up, so 1499.2 becomes 1500, while
     * the bundle keeps the raw total; "isGiftClicked" is false when isNumberInList finds the
     * number inside the user's own. The payment panel opens with packType 2 and a
     * PackActivationHandler carrying the campaign source.
     */
    public static void launchByopPurchase(Pelnora activity, JSONObject otherObject, String mobileNumber, String operatorIcon,
                                          String campaignSource) {
        int onnetValue = otherObject.optInt("onnet");
        int offnetValue = otherObject.optInt("offnet");
        int dataValue = otherObject.optInt("data");

        if (dataValue == 0 && onnetValue == 0 && offnetValue == 0) {
            activity.showAlertDialog(activity.getString(R.string.alert), activity.getString(R.string.byopselectanyonevalue));
            return;
        }

        try {
            JSONObject requestOffer = new JSONObject();
            double totalAmount = otherObject.optDouble("totalamount");
            // A missing "totalamount" reads as NaN, and casting NaN to int gives 0.
            int ceilAmount = (int) Math.ceil(totalAmount);

            requestOffer.put("lang", AppUtils.getLanguageCode(activity));
            requestOffer.put("channel", "ODP");
            requestOffer.put("offerid", "");
            requestOffer.put("totalamount", ceilAmount);
            requestOffer.put("dataprice", otherObject.optDouble("dataprice"));
            requestOffer.put("data", otherObject.optInt("data"));
            requestOffer.put("onnet", otherObject.optInt("onnet"));
            requestOffer.put("offnet", otherObject.optInt("offnet"));
            requestOffer.put("onnetprice", otherObject.optInt("onnetprice"));
            requestOffer.put("offnetprice", otherObject.optInt("offnetprice"));
            requestOffer.put("recommstatus", false);
            requestOffer.put("discount", "0%");
            requestOffer.put("validity", otherObject.optInt("validity"));
            requestOffer.put("isgift", true);
            requestOffer.put("isSubAccount", false);
            requestOffer.put("campsrc", campaignSource);

            JSONArray vipPointsArray = otherObject.optJSONArray("vippoints");

            Bundle bundle = new Bundle();
            bundle.putInt("onnetselected", onnetValue);
            bundle.putInt("offnetselected", offnetValue);
            bundle.putInt("dataselected", dataValue);
            bundle.putDouble("totalamount", otherObject.optDouble("totalamount"));
            bundle.putString("validity", "" + otherObject.optInt("validity"));
            bundle.putInt("packType", 2);

            if (vipPointsArray != null) {
                bundle.putString("vipPoints", vipPointsArray.toString());
            }

            bundle.putString("requestOffer", requestOffer.toString());
            bundle.putString("giftingnum", mobileNumber);

            if (isNumberInList(mobileNumber, activity)) {
                bundle.putBoolean("isGiftClicked", false);
            } else {
                bundle.putBoolean("isGiftClicked", true);
            }

            PackActivationHandler packActivationHandler = new PackActivationHandler(activity);
            packActivationHandler.setCampSrc(campaignSource);

            bundle.putString("image_icon", operatorIcon);

            activity.openPaymentPanel(bundle, packActivationHandler);

        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Returns the "serverdate" field of the stored popups JSON, or "" when none is stored or it
     * fails to parse.
     */
    public static String getServerDate(Context context) {
        String result = "";
        try {
            String popupsValue = SecurePrefs.getInstance(context).getString("popups");
            if (!TextUtils.isEmpty(popupsValue)) {
                JSONObject json = new JSONObject(popupsValue);
                result = json.optString("serverdate");
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return result;
    }

    /**
     * Decides whether the qb figure is due: with isEligible the interval in seconds must have
     * passed since the stored epoch-millis update, so 300 with an update 299 s ago gives false;
     * without it, the update must predate today's local midnight. With either value unset it
     * returns true, and non-numeric values throw to the caller.
     */
    public static boolean isQbRefreshDue(Context context, boolean isEligible) {
        boolean isEligible1 = true;
        String qbInterval = SecurePrefs.getInstance(context).getString("showqbrefreshtime");
        String lastBalanceUpdateTime = SecurePrefs.getInstance(context).getString("qb_last_updatedtime");
        if (TextUtils.isEmpty(qbInterval) || TextUtils.isEmpty(lastBalanceUpdateTime)) {
        } else {
            long interval = Long.parseLong(qbInterval);
            long qbLastUpdatedTime = Long.parseLong(lastBalanceUpdateTime);
            if (isEligible) {
                long now = System.currentTimeMillis();

                if (now - qbLastUpdatedTime >= interval * 1000) {
                } else {
                    isEligible1 = false;
                    AppLogger.logInfo("Balance tick else isEligible", "Balance tick else isEligible: "
                            + qbInterval + ", qbLastUpdatedTime: " + lastBalanceUpdateTime);
                }
            } else {
                long now = getTodayMillis();
                // Strictly greater, so an update stamped exactly at midnight counts as today's.
                isEligible1 = now > qbLastUpdatedTime;
            }
        }
        return isEligible1;
    }

    /**
     * Writes AppConfig.cachedValue, which onAcknowledged returns.
     */
    public static void setCachedValue(String value) {
        AppConfig.cachedValue = value;
    }

    /**
     * Only "true" in any case turns the icon on; unset, "null" or any other text leaves it off.
     */
    public static boolean shouldShowB2bIcon(Context context) {
        String showWct = SecurePrefs.getInstance(context).getString("showb2bicon");
        boolean show = false;
        if (!TextUtils.isEmpty(showWct) && !"null".equalsIgnoreCase(showWct)) {
            show = "true".equalsIgnoreCase(showWct);
        }
        return show;
    }

    /**
     * Maps the stored profile to a status tag: "nompt" without a profile, "" from level 3 up,
     * "activate" at level 0, and at any other level the profile's "l3status" when it is
     * "rejected", "inprogress" or "approved" (returned lower-case), otherwise "". getCurrentLevel
     * parses the stored profile a second time.
     */
    public static String getBalanceSectionStatus(Context context) {
        String status = "";
        JSONObject mptProfile = getMptProfile(context);
        AppLogger.logInfo("BalanceSections Adapter", "BalanceSections Adapter mptProfile::" + mptProfile);

        if (mptProfile == null) {
            status = "nompt";
        } else {
            int level = getCurrentLevel(context);
            if (level >= 3) {
                status = "";
            } else if (level == 0) {
                status = "activate";
            } else {
                String l3Status = AppUtils.getClientLanguage(context);

                if ("rejected".equalsIgnoreCase(l3Status)) {
                    status = "rejected";
                } else if ("inprogress".equalsIgnoreCase(l3Status)) {
                    status = "inprogress";
                } else if ("approved".equalsIgnoreCase(l3Status)) {
                    status = "approved";
                }
            }
        }

        return status;
    }

    /**
     * Null or empty text is invalid; otherwise Patterns.EMAIL_ADDRESS must match the whole string.
     */
    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Shows the profile card for the stored tier, with "4" using the diamond card; an unset or
     * unknown tier leaves the current image, while setNextTierImage falls back to the classic card
     * for unknown ids.
     */
    public static void setTierImage(Context context, ImageView imageView) {
        try {
            String tierId = SecurePrefs.getInstance(context).getString("customer_id");

            if (!TextUtils.isEmpty(tierId)) {
                if (tierId.equalsIgnoreCase("5")) {
                    imageView.setImageResource(R.drawable.platinum_card_new_profile);
                } else if (tierId.equalsIgnoreCase("4")) {
                    imageView.setImageResource(R.drawable.diamond_card_new_profile);
                } else if (tierId.equalsIgnoreCase("3")) {
                    imageView.setImageResource(R.drawable.gold_card_new_profile);
                } else if (tierId.equalsIgnoreCase("2")) {
                    imageView.setImageResource(R.drawable.silver_card_new_profile);
                } else if (tierId.equalsIgnoreCase("1")) {
                    imageView.setImageResource(R.drawable.classic_card_new_profile);
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Snapshots the view into a new bitmap and paints solid overlayColor boxes over each visible
     * overlay on top; the view must already be laid out, since a zero width or height makes
     * createBitmap throw.
     */
    public static Bitmap captureView(View view, Set<View> overlays, int overlayColor) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        Bitmap maskBitmap = captureOverlays(view, overlays, overlayColor);
        canvas.drawBitmap(maskBitmap, 0, 0, null);
        return bitmap;
    }

    /**
     * Returns the profile's "mpt_alert_icon" text, or "" when no profile or no icon is stored.
     */
    public static String getMptAlertIcon(Context context) {
        String result = "";
        JSONObject mptProfile = getMptProfile(context);
        if (mptProfile == null) {
            return result;
        }

        if (TextUtils.isEmpty(mptProfile.optString("mpt_alert_icon"))) {
            result = "";
        } else {
            result = mptProfile.optString("mpt_alert_icon");
        }
        return result;
    }

    /**
     * True when the stored "src" is "oca" or "dealer", ignoring case, and a "referrerUid" is
     * stored.
     */
    public static boolean isReferredUser(Context context) {
        String referUid = SecurePrefs.getInstance(context).getString("referrerUid");
        return ("oca".equalsIgnoreCase(SecurePrefs.getInstance(context).getString("src")) ||
                "dealer".equalsIgnoreCase(SecurePrefs.getInstance(context).getString("src"))) &&
                !TextUtils.isEmpty(referUid);
    }

    /**
     * Same mapping as setTierImage but for "next_tier_id", with unknown ids shown as the classic
     * card; an unset id leaves the image unchanged.
     */
    public static void setNextTierImage(Context context, ImageView imageView) {
        try {
            String tierId = SecurePrefs.getInstance(context).getString("next_tier_id");

            if (!TextUtils.isEmpty(tierId)) {
                if (tierId.equalsIgnoreCase("5")) {
                    imageView.setImageResource(R.drawable.platinum_card_new_profile);
                } else if (tierId.equalsIgnoreCase("4")) {
                    imageView.setImageResource(R.drawable.diamond_card_new_profile);
                } else if (tierId.equalsIgnoreCase("3")) {
                    imageView.setImageResource(R.drawable.gold_card_new_profile);
                } else if (tierId.equalsIgnoreCase("2")) {
                    imageView.setImageResource(R.drawable.silver_card_new_profile);
                } else if (tierId.equalsIgnoreCase("1")) {
                    imageView.setImageResource(R.drawable.classic_card_new_profile);
                } else {
                    imageView.setImageResource(R.drawable.classic_card_new_profile);
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Chooses "my" when the current language code is "2" and "en" otherwise, stores it under
     * "lang" and applies it through applyLocale, which writes the same key again.
     */
    public static void toggleLanguage(Context context) {
        String langCode = AppUtils.getLanguageCode(context);
        String newLang = "2".equalsIgnoreCase(langCode) ? "my" : "en";
        SecurePrefs.getInstance(context).putString("lang", newLang);
        applyLocale(context, newLang);
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" in the default time zone and returns epoch millis; a parse
     * failure gives 0.
     */
    public static long parseDateTimeToMillis(String dateTime) {
        long millis = 0;
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            Date date = dateFormat.parse(dateTime);
            Calendar cal = Calendar.getInstance();
            if (date != null) {
                cal.setTimeInMillis(date.getTime());
            }
            millis = cal.getTime().getTime();
        } catch (ParseException e) {
            AppLogger.logException(e);
        }
        return millis;
    }

    /**
     * isGooglePlayServicesAvailable returns ConnectionResult.SUCCESS, which is 0, when the
     * services are usable on this device.
     */
    public static boolean isGooglePlayAvailable(Activity activity) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity) == 0;
    }

    /**
     * Sends text to one package: first as an explicit ACTION_SEND, and when the package has no
     * activity for that, through its launch intent with the text as an extra; a package with
     * neither gets nothing and no error is raised.
     */
    private static void shareToPackage(Context context, String pkgName, String message) {
        PackageManager pm = context.getPackageManager();
        Intent sendIntent = new Intent();
        sendIntent.setAction("android.intent.action.SEND");
        sendIntent.putExtra("android.intent.extra.TEXT", message);
        sendIntent.setType("text/plain");
        sendIntent.setPackage(pkgName);

        ResolveInfo resInfo = pm.resolveActivity(sendIntent, 0);
        if (resInfo != null) {
            context.startActivity(sendIntent);
        } else {
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(pkgName);
            if (launchIntent != null) {
                launchIntent.putExtra("android.intent.extra.TEXT", message);
                context.startActivity(launchIntent);
            }
        }
    }

    /**
     * Stores lang, makes it the JVM default locale and updates the context's resources with a
     * fresh Configuration holding that locale.
     */
    public static void applyLocale(Context context, String lang) {
        SecurePrefs.getInstance(context).putString("lang", lang);
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
    }

    /**
     * Parses "dd-MM-yyyy" as local midnight of that day and returns its epoch millis; a parse
     * failure gives 0.
     */
    public static long parseDateDashToMillis(String date) {
        long millis = 0;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
            Date date1 = sdf.parse(date);
            Calendar cal = Calendar.getInstance();
            if (date1 != null) {
                cal.setTimeInMillis(date1.getTime());
            }
            millis = cal.getTime().getTime();
        } catch (ParseException e) {
            AppLogger.logException(e);
        }
        return millis;
    }

    public static boolean isOomanji(JSONObject otherObject) {
        return "true".equalsIgnoreCase(otherObject.optString("isoomanji"));
    }

    /**
     * Requests focus, then calls toggleSoftInput, which shows the keyboard when hidden and hides
     * it when already showing.
     */
    public static void showKeyboard(Context context, EditText editText) {
        try {
            editText.requestFocus();
            InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Deletes each non-hidden entry directly inside the external cache folder; File.delete removes
     * a directory only when it is empty, so folders with content stay and their false results are
     * just logged.
     */
    public static void clearExternalCache(Context context) {
        try {
            if (context.getExternalCacheDir() != null) {
                String path = context.getExternalCacheDir().getAbsolutePath();
                AppLogger.logInfo("Filepath cache delete", "Filepath cache delete: " + path);
                File file1 = new File(path);
                AppLogger.logInfo("Filepath cache delete1", "Filepath cache delete1: " + file1.getAbsolutePath());
                File[] files = file1.listFiles();
                if (files != null) {
                    for (File file : files) {
                        if (!file.isHidden()) {
                            boolean deleted = deleteFile(file.getAbsolutePath());
                            AppLogger.logInfo("Filepath cache delete", "Filepath cache delete: " + deleted + ", path: " + file.getAbsolutePath());
                        }
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Parses "MM/dd/yyyy hh:mm:ss a", a 12-hour time with AM or PM, in the default time zone; a
     * parse failure gives 0.
     */
    public static long parseAmPmToMillis(String dateTime) {
        long millis = 0;
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US);
            Date date = dateFormat.parse(dateTime);
            Calendar cal = Calendar.getInstance();
            if (date != null) {
                cal.setTimeInMillis(date.getTime());
            }
            millis = cal.getTime().getTime();
        } catch (ParseException e) {
            AppLogger.logException(e);
        }
        return millis;
    }

    /**
     * True only for a level-2 user whose stored "skip_kyc_form_l2" flag is set.
     */
    public static boolean isLevelTwoUser(Context context) {
        return isLevelTwo(context) && isSkipKycForm(context);
    }

    /**
     * True means rejected: fewer than 10 digits, or exactly 10 starting with 0. A null activity or
     * empty text is rejected without a dialog; otherwise the alert appears only when isShowDialog
     * is true.
     */
    private static boolean isInvalidNumberLength10(BaseActivity activity, String input, boolean isShowDialog) {
        boolean result = true;
        if (activity == null || TextUtils.isEmpty(input)) {
        } else {
            result = input.length() < 10 || (input.length() == 10 && input.startsWith("0"));
            if (result && isShowDialog) {
                activity.showAlertDialog(activity.getString(R.string.txt_alert), activity.getString(R.string.invalid_phn_no));
            }
        }

        return result;
    }

    /**
     * Logs the user out locally: removes or blanks balance, profile and session keys including
     * "oauth", so isUserLoggedIn turns false, and drops "qb_last_updatedtime", so isQbRefreshDue
     * next returns true. It then resets UserProfileManager, popup history and nudge counters. The
     * stored number "mm" is kept and read to build the per-number keys.
     */
    public static void clearUserSession(Context context) {
        try {
            SecurePrefs.getInstance(context).remove("b2busertype");
            SecurePrefs.getInstance(context).remove("b2bsimregdetails");
            SecurePrefs.getInstance(context).remove("payoptions_refresh_time_local" + getMsisdn(context));

            SecurePrefs.getInstance(context).putString("current_balance", "");
            SecurePrefs.getInstance(context).putString("main_balance", "");
            SecurePrefs.getInstance(context).putString("data_ct", "");
            SecurePrefs.getInstance(context).putString("voice_ct", "");
            SecurePrefs.getInstance(context).putString("sms_ct", "");
            SecurePrefs.getInstance(context).putString("bonus_ct", "");

            SecurePrefs.getInstance(context).putString("lastupdateprofiledialog", "");
            SecurePrefs.getInstance(context).putString("is_pelnora_op", "");
            SecurePrefs.getInstance(context).putString("is_moa_profile_avbl", "");
            SecurePrefs.getInstance(context).putString("profile_status", "");
            SecurePrefs.getInstance(context).putString("mpt_profile_status", "");
            SecurePrefs.getInstance(context).putString("oauth", "");
            SecurePrefs.getInstance(context).putString("nickname", "");
            SecurePrefs.getInstance(context).putString("balancedata", "");
            SecurePrefs.getInstance(context).remove("clevertabuserupdate");
            SecurePrefs.getInstance(context).remove("pushregistered");
            SecurePrefs.getInstance(context).remove("subaccountdetails-" + getMsisdn(context) + "1");
            SecurePrefs.getInstance(context).remove("subaccountdetails-" + getMsisdn(context) + "2");

            SecurePrefs.getInstance(context).putString("flowNo", "");

            AppLogger.logInfo("CLEVERTAP", "CLEVERTAP USER UPDATE CLEAR");
            SecurePrefs.getInstance(context).putString("profileData", "");
            UserProfileManager.getInstance().reset();
            SecurePrefs.getInstance(context).remove("qb_last_updatedtime");
            AppUtils.resetPopups(context, false);
            AppUtils.resetNudgeCounters(context);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Parses "MM/dd/yyyy HH:mm:ss", the pattern getUtcNowString writes; a parse failure gives 0.
     */
    public static long parseUtcToMillis(String dateTime) {
        long millis = 0;
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);
            Date date = dateFormat.parse(dateTime);
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(date.getTime());
            cal.setTimeZone(TimeZone.getTimeZone("UTC"));
            millis = cal.getTime().getTime();
        } catch (ParseException e) {
            AppLogger.logException(e);
        }
        return millis;
    }

    /**
     * The level comes from getCurrentLevel, which reports 1 when no profile is stored, so a user
     * without one is not level 2.
     */
    public static boolean isLevelTwo(Context context) {
        boolean result = false;
        int userLevel = getCurrentLevel(context);
        if (userLevel == 2) {
            result = true;
        }
        return result;
    }

    /**
     * Same rule as isInvalidNumberLength10 with 7 in place of 10, used by normalizeMsisdnShort.
     */
    private static boolean isInvalidNumberLength7(BaseActivity activity, String input, boolean isShowDialog) {
        boolean result = true;
        if (activity == null || TextUtils.isEmpty(input)) {
        } else {
            result = input.length() < 7 || (input.length() == 7 && input.startsWith("0"));
            if (result && isShowDialog) {
                activity.showAlertDialog(activity.getString(R.string.txt_alert), activity.getString(R.string.invalid_phn_no));
            }
        }

        return result;
    }

    /**
     * True only when the first "dd/MM/yyyy" date is strictly later than the second; equal dates or
     * text that fails to parse give false.
     */
    public static boolean isDateAfter(String inputDateStr, String currentDateStr) {
        boolean result = false;
        try {
            DateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            Date inputDate = sdf.parse(inputDateStr);
            Date currentDate = sdf.parse(currentDateStr);
            if (inputDate != null &&
                    inputDate.compareTo(currentDate) > 0) {
                result = true;
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return result;
    }

    /**
     * Reads "dd.MM.yyyy hh:mm aa" as Asia/Yangon time whatever the device zone is, which matches
     * convertToDotDate's output; a parse failure gives 0.
     */
    public static long parseYangonTimeToMillis(String dateTime) {
        try {
            DateFormat yangonFormat = new SimpleDateFormat("dd.MM.yyyy hh:mm aa", Locale.ENGLISH);
            yangonFormat.setTimeZone(TimeZone.getTimeZone("Asia/Yangon"));
            Date date = yangonFormat.parse(dateTime);
            if (date != null) {
                return date.getTime();
            }
        } catch (ParseException e) {
            AppLogger.logException(e);
        }
        return 0L;
    }

    /**
     * Reads the profile flag under its stored spelling "isL3ReqSubmitteed"; no profile gives
     * false.
     */
    public static boolean isL3ReqSubmitted(Context context) {
        JSONObject mptProfile = getMptProfile(context);
        return mptProfile != null && mptProfile.optBoolean("isL3ReqSubmitteed", false);
    }

    /**
     * Same length rule as isInvalidNumberLength10, but with the custom "pepon" dialog and no null
     * checks; true means rejected.
     */
    private static boolean validateShortNumber(BaseActivity activity, String input, boolean isExternalSIM) {
        if (input.length() < 10) {
            if (isExternalSIM) {
                activity.showCustomDialog(-1, R.drawable.ic_error_icon_color, "",
                        activity.getString(R.string.pepon), 1, activity.getString(R.string.ok),
                        "", null, null, false);
            }
            return true;
        } else if (input.length() == 10 && input.startsWith("0")) {
            if (isExternalSIM) {
                activity.showCustomDialog(-1, R.drawable.ic_error_icon_color, "",
                        activity.getString(R.string.pepon), 1, activity.getString(R.string.ok),
                        "", null, null, false);
            }
            return true;
        }
        return false;
    }

    /**
     * Lower-cases, then strips "ks", commas and spaces before parsing, so "1,500 Ks" gives 1500.0;
     * empty text gives 0, and any other non-numeric text throws NumberFormatException to the
     * caller.
     */
    public static double parseAmount(String amount) {
        double parsed = 0;
        if (!TextUtils.isEmpty(amount)) {
            String cleaned = amount.toLowerCase();
            cleaned = cleaned.toLowerCase();
            cleaned = cleaned.replace("ks", "")
                    .replace(",", "")
                    .replace(" ", "")
                    .trim();
            parsed = Double.parseDouble(cleaned);
        }
        return parsed;
    }

    /**
     * The profile's "current_level", defaulting to 1 when the profile or the field is missing.
     */
    public static int getCurrentLevel(Context context) {
        JSONObject mptProfile = getMptProfile(context);

        if (mptProfile == null) {
            return 1;
        }

        return mptProfile.optInt("current_level", 1);
    }

    public static boolean isMoaProfileAvailable(Context context) {
        return "true".equalsIgnoreCase(SecurePrefs.getInstance(context).getString("is_moa_profile_avbl"));
    }

    /**
     * Keeps the debug-log timer in step with the settings: stops it when the user's number is not
     * listed, returns without change when no interval is set, and otherwise runs it only while
     * more than one interval remains. With a 300,000 ms interval, 1,000,000 ms left starts it if
     * idle, and 200,000 ms left stops it if running.
     */
    public static void scheduleDebugLogAlarm(Context context) {
        if (!isDebugLogMsisdn(context)) {
            DebugLogTimer timer = DebugLogTimer.getInstance(context, 0, 0);
            if (timer.isTimerRunning()) {
                timer.stopTimer();
            }
            return;
        }

        long interval = getDebugLogIntervalMillis(context);
        if (interval == 0) {
            return;
        }

        long remainingMillis = getDebugLogRemainingMillis(context);
        if (remainingMillis > interval) {
            DebugLogTimer timer = DebugLogTimer.getInstance(context, remainingMillis, interval);
            if (!timer.isTimerRunning()) {
                timer.startTimer();
            }
        } else {
            DebugLogTimer timer = DebugLogTimer.getInstance(context, remainingMillis, interval);
            if (timer.isTimerRunning()) {
                timer.stopTimer();
            }
        }
    }

    /**
     * Same cleaning as parseAmount, then truncates toward zero, so "12.9 ks" gives 12.
     */
    public static int parseAmountToInt(String amount) {
        int parsed = 0;
        if (!TextUtils.isEmpty(amount)) {
            String cleaned = amount.toLowerCase();
            cleaned = cleaned.toLowerCase();
            cleaned = cleaned.replace("ks", "")
                    .replace(",", "")
                    .replace(" ", "")
                    .trim();
            parsed = (int) Double.parseDouble(cleaned);
        }
        return parsed;
    }

    /**
     * Parses "mptProfile" on each call; unset or unparsable text gives null, which
     * getCurrentLevel, getBalanceSectionStatus and the other profile readers check for.
     */
    public static JSONObject getMptProfile(Context context) {
        JSONObject mptProfile = null;
        try {
            String mptProfileStr = SecurePrefs.getInstance(context).getString("mptProfile");
            if (!TextUtils.isEmpty(mptProfileStr)) {
                mptProfile = new JSONObject(mptProfileStr);
            }
        } catch (JSONException e) {
            AppLogger.logException(e);
        }
        return mptProfile;
    }

    /**
     * "2" stored under "profile_status" marks the profile verified; clearUserSession blanks that
     * key.
     */
    public static boolean isProfileVerified(Context context) {
        return "2".equalsIgnoreCase(SecurePrefs.getInstance(context).getString("profile_status"));
    }

    /**
     * Shares text with one app: when the app has an ACTION_SEND activity for text/plain and a
     * launch intent, that intent is re-aimed at the activity and sent with title, text and
     * subject; without a launch intent shareToPackage is used. With no such activity, a
     * "not_installed" toast is shown and shareToPackage still tries, and any exception also falls
     * back to it.
     */
    public static void shareText(String title, Context context, String appPackageName, String shareText) {
        try {
            ResolveInfo resInfo = findShareActivity(context, appPackageName);
            if (resInfo == null) {
                Toast.makeText(context, context.getString(R.string.not_installed), Toast.LENGTH_SHORT).show();
                shareToPackage(context, appPackageName, shareText);
            } else {
                Intent sendIntent = context.getPackageManager().getLaunchIntentForPackage(appPackageName);
                ActivityInfo activity = resInfo.activityInfo;
                ComponentName name = new ComponentName(activity.packageName, activity.name);
                if (sendIntent != null) {
                    sendIntent.setComponent(name);
                    sendIntent.putExtra(Intent.EXTRA_TITLE, title);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, shareText);
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    context.startActivity(sendIntent);
                } else {
                    shareToPackage(context, appPackageName, shareText);
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
            shareToPackage(context, appPackageName, shareText);
        }
    }

    /**
     * DENSITY_DEFAULT is 160, so the factor is densityDpi / 160: 16 dp at 480 dpi gives 48 px.
     */
    public static float convertDpToPx(float dp, Context context) {
        return dp * ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    public static String getUpgradeText(Context context) {
        return SecurePrefs.getInstance(context).getString("updgrade_txt");
    }

    /**
     * Compares the raw stored value, without getB2bUserType's fallback to the default type.
     */
    public static boolean isB2bUserTypeDefault(Context context) {
        String userType = SecurePrefs.getInstance(context).getString("b2busertype");
        return userType.equalsIgnoreCase(AppConfig.defaultB2bType);
    }

    /**
     * Splits "amount" text such as "2048 MB" into "amount" "2048", "quotaUnit" "MB" and a numeric
     * "remainingQuota"; with showExponent 1 the number is read as megabytes through
     * formatDataSize, giving "2.00" and "GB". "IntialAmount" text likewise yields a numeric
     * "initialQuota". A non-integer number such as "1.5 GB" throws in parseLong, which ends both
     * steps with nothing written.
     */
    public static void formatQuotaAmount(JSONObject quotaObj, int showExponent) {
        try {
            String amount = quotaObj.optString("amount").trim();
            if (amount.contains(" ")) {
                String[] parts = amount.split(" ");
                long amountValue = Long.parseLong(parts[0]);
                quotaObj.put("amount", parts[0]);
                quotaObj.put("quotaUnit", parts[1]);
                quotaObj.put("remainingQuota", amountValue);

                if (showExponent == 1) {
                    String formatted = formatDataSize(amountValue);
                    String[] formattedParts = formatted.split(" ");
                    quotaObj.put("quotaUnit", formattedParts[1]);
                    quotaObj.put("amount", formattedParts[0]);
                }
            }

            String initialAmount = quotaObj.optString("IntialAmount").trim();
            if (initialAmount.contains(" ")) {
                String[] parts = initialAmount.split(" ");
                long initialValue = Long.parseLong(parts[0].trim());
                quotaObj.put("initialQuota", initialValue);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Null or empty text gives an empty SpannableString rather than null; other text is parsed in
     * the legacy HTML mode.
     */
    public static Spanned htmlToSpanned(String htmlText) {
        Spanned result = new SpannableString("");
        if (!TextUtils.isEmpty(htmlText)) {
            result = Html.fromHtml(htmlText, Html.FROM_HTML_MODE_LEGACY);
        }
        return result;
    }

    /**
     * The signed-in number stored under "mm", which clearUserSession and resetNudgeCounters read
     * to build per-number keys.
     */
    public static String getMsisdn(Context context) {
        return SecurePrefs.getInstance(context).getString("mm");
    }

    /** No session token is stored (logged out or never logged in). */
    public static boolean isTokenExpired(Context context) {
        return TextUtils.isEmpty(SecurePrefs.getInstance(context).getString("oauth"));
    }

    public static boolean isMptProfileStatusZero(Context context) {
        return "0".equalsIgnoreCase(SecurePrefs.getInstance(context).getString("mpt_profile_status"));
    }

    /**
     * Removes commas and "ks", parses as a float and regroups with US commas in threes, so
     * "1500000" gives "1,500,000"; empty input is returned as it is, and unparsable text comes
     * back unchanged.
     */
    public static String formatNumberWithCommas(String numberStr) {
        try {
            if (TextUtils.isEmpty(numberStr)) {
                return numberStr;
            }
            float number = Float.parseFloat(numberStr.replaceAll(",", "").replace("ks", ""));
            DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
            decimalFormat.setGroupingUsed(true);
            decimalFormat.setGroupingSize(3);
            return decimalFormat.format(number);
        } catch (NumberFormatException e) {
            AppLogger.logException(e);
        }
        return numberStr;
    }

    /**
     * Input is megabytes; the unit steps up only when strictly above 1024, so 1024 gives "1024
     * MB", 1536 gives "1.50 GB" and 2,097,152 gives "2.00 TB". Decimals use an English locale, so
     * the separator is a dot.
     */
    public static String formatDataSize(long sizeInMB) {
        if (sizeInMB > 1024) {
            double sizeInGB = sizeInMB / 1024.0;
            if (sizeInGB > 1024) {
                return String.format(Locale.ENGLISH, "%.2f %s", sizeInGB / 1024.0, "TB");
            }
            return String.format(Locale.ENGLISH, "%.2f %s", sizeInGB, "GB");
        }
        return sizeInMB + " MB";
    }

    /**
     * Maps positions 0 to 4 to five alias strings, with main_activity_alias not in this list; an
     * index outside that range is caught and yields the default alias.
     */
    public static String getTabNameByIndex(int position, Context context) {
        try {
            String[] tabs = new String[]{
                    context.getString(R.string.main_activity_alias_default),
                    context.getString(R.string.main_activity_alias2),
                    context.getString(R.string.main_activity_alias3),
                    context.getString(R.string.main_activity_alias4),
                    context.getString(R.string.main_activity_alias5)
            };
            return Arrays.asList(tabs).get(position);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return context.getString(R.string.main_activity_alias_default);
    }

    /**
     * Strips plus signs, runs both numbers through formatMsisdn and checks whether the user's own
     * contains the given one; the test is containment, not equality, and a null number throws.
     */
    public static boolean isNumberInList(String number, BaseActivity activity) {
        String formatted = number.replace("+", "");
        String myNumber = activity.formatMsisdn(activity.getLoggedInMsisdn());

        formatted = activity.formatMsisdn(formatted);

        return myNumber.contains(formatted);
    }

    public static void markFifaRefresh(Context context) {
        SecurePrefs.getInstance(context).putString("refreshfifa", "true");
    }

    /**
     * Paints a filled overlayColor rectangle for each visible overlay onto a transparent bitmap
     * the size of rootView; positions come from subtracting rootView's screen location from each
     * overlay's, so they are relative to the root.
     */
    public static Bitmap captureOverlays(View rootView, Set<View> overlays, int overlayColor) {
        Bitmap overlayBitmap = Bitmap.createBitmap(rootView.getWidth(), rootView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas overlayCanvas = new Canvas(overlayBitmap);

        for (View overlay : overlays) {
            if (overlay.getVisibility() == View.VISIBLE) {
                int[] overlayLoc = new int[2];
                overlay.getLocationOnScreen(overlayLoc);
                int[] rootLoc = new int[2];
                rootView.getLocationOnScreen(rootLoc);
                int left = overlayLoc[0] - rootLoc[0];
                int top = overlayLoc[1] - rootLoc[1];

                Paint overlayPaint = new Paint();
                overlayPaint.setColor(overlayColor);
                overlayCanvas.drawRect(left, top, left + overlay.getWidth(), top + overlay.getHeight(), overlayPaint);
            }
        }
        return overlayBitmap;
    }

    public static String getNickname(Context context) {
        return SecurePrefs.getInstance(context).getString("nickname");
    }

    public static boolean isFeatureEnabled(Context context) {
        boolean isEnabled = true;
        return isEnabled;
    }

    /**
     * True for an empty string, showing the "peaan" message only when isExternalSIM is true.
     */
    private static boolean isEmptyMsisdn(BaseActivity activity, String input, boolean isExternalSIM) {
        if (input.isEmpty()) {
            if (isExternalSIM) {
                activity.showSimpleMessage(R.drawable.ic_error_vaan,
                        AppStringsManager.getInstance().getStringOrResource(activity, "peaan", R.string.peaan));
            }
            return true;
        }
        return false;
    }

    /**
     * Whole seconds since the epoch, as decimal text.
     */
    public static String getCurrentUnixTimestamp() {
        Double seconds = Double.valueOf(Calendar.getInstance().getTimeInMillis() / 1000L);

        String unixTime = Integer.toString(seconds.intValue());
        return unixTime;
    }

    /**
     * Looks up a downloadable item by id. Only when the main list "offlinedwnslist" is empty does
     * it consult the older "offlinedwns" object, where id "7" maps to its "topup" object and other
     * ids are searched in its "games" array. Otherwise, or when that finds nothing, the main list
     * and "offlinedwnslistMini" are merged in that order and the first item with a matching id
     * wins. Missing data or a parse error gives null.
     */
    public static JSONObject getOfflineDownloadItem(Context context, String dynDwnId) {
        try {
            String offlineJson = SecurePrefs.getInstance(context).getString("offlinedwnslist");
            String offlinejsonMini = SecurePrefs.getInstance(context).getString("offlinedwnslistMini");

            if (TextUtils.isEmpty(offlineJson)) {
                String legacyJson = SecurePrefs.getInstance(context).getString("offlinedwns");
                if (!TextUtils.isEmpty(legacyJson)) {
                    JSONObject offlineObj = new JSONObject(legacyJson);

                    if ("7".equalsIgnoreCase(dynDwnId)) {
                        if (offlineObj.has("topup")) {
                            AppLogger.logInfo("Offline json", "Offline json for topup: " + offlineObj.getJSONObject("topup"));
                            return offlineObj.getJSONObject("topup");
                        }
                    } else {
                        if (offlineObj.has("games")) {
                            Object obj = offlineObj.get("games");
                            if (obj instanceof JSONArray) {
                                JSONArray gamesArray = (JSONArray) obj;
                                for (int i = 0; i < gamesArray.length(); i++) {
                                    JSONObject gameObj = gamesArray.getJSONObject(i);
                                    if (dynDwnId.equalsIgnoreCase(gameObj.getString("id"))) {
                                        AppLogger.logInfo("Offline json", "Offline json: " + gameObj);
                                        return gameObj;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            if (TextUtils.isEmpty(offlineJson) && TextUtils.isEmpty(offlinejsonMini)) {
                return null;
            }

            JSONArray jsonArray = new JSONArray();

            if (!TextUtils.isEmpty(offlineJson)) {
                JSONArray mainArray = new JSONArray(offlineJson);
                if (mainArray.length() > 0) {
                    for (int i = 0; i < mainArray.length(); i++) {
                        jsonArray.put(mainArray.getJSONObject(i));
                    }
                }
            }

            if (!TextUtils.isEmpty(offlinejsonMini)) {
                JSONArray miniArray = new JSONArray(offlinejsonMini);
                if (miniArray.length() > 0) {
                    for (int i = 0; i < miniArray.length(); i++) {
                        jsonArray.put(miniArray.getJSONObject(i));
                    }
                }
            }

            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject itemObj = jsonArray.getJSONObject(i);
                    if (dynDwnId.equalsIgnoreCase(itemObj.getString("id"))) {
                        AppLogger.logInfo("Offline json", "Offline json new: " + itemObj);
                        return itemObj;
                    }
                }
            }

        } catch (Exception ex) {
            AppLogger.logException(ex);
        }

        return null;
    }

    /**
     * Splits "exclOfferIdsNpp" on commas and compares each entry with the id, ignoring case but
     * not spaces, so "12, 34" does not exclude "34". An id that sanitizeString turns into "" is
     * never excluded.
     */
    public static boolean isExcludedOfferNpp(Context context, String eligibleOfferId) {
        boolean isExcluded = false;
        eligibleOfferId = sanitizeString(eligibleOfferId);
        if (TextUtils.isEmpty(eligibleOfferId)) {
            return false;
        }

        String excludeOfferIdsNpp = SecurePrefs.getInstance(context).getString("exclOfferIdsNpp");
        String[] excludeOfferIdsNppArr = excludeOfferIdsNpp.split(",");
        for (String offerId : excludeOfferIdsNppArr) {
            if (eligibleOfferId.equalsIgnoreCase(offerId)) {
                isExcluded = true;
                break;
            }
        }
        return isExcluded;
    }

    /**
     * Length-only check for normalizeVaanNumber: under 10 digits is rejected, while 10 starting
     * with 0 is allowed.
     */
    private static boolean isTooShortVaan(BaseActivity activity, String input, boolean isExternalSIM) {
        if (input.length() < 10) {
            if (isExternalSIM) {
                activity.showSimpleMessage(R.drawable.ic_error_vaan,
                        AppStringsManager.getInstance().getStringOrResource(activity, "pevaan", R.string.pevaan));
            }
            return true;
        }
        return false;
    }

    /**
     * False when the path does not exist or deletion fails; a directory is removed only when
     * empty.
     */
    public static boolean deleteFile(String filePath) {
        boolean deleted = false;
        try {
            File file = new File(filePath);
            if (file.exists()) {
                deleted = file.delete();
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return deleted;
    }

    /**
     * Returns 8, 9 or 10 when stringValue starts with one of that category's comma-separated
     * prefixes from "fragments_8", "fragments_9" or "fragments_10" and its length equals that
     * number; otherwise 0. Since a match needs the length to equal the category, at most one
     * category can match, so HashMap's iteration order does not change the result. With
     * "fragments_9" of "97,98", "971234567" gives 9.
     */
    public static int matchFragmentCategory(String stringValue, JSONObject data) {
        int matchedCategory = 0;
        if (data != null) {
            Map<Integer, String> categoryMap = new HashMap<>();
            categoryMap.put(8, data.optString("fragments_8", ""));
            categoryMap.put(9, data.optString("fragments_9", ""));
            categoryMap.put(10, data.optString("fragments_10", ""));

            for (Map.Entry<Integer, String> entry : categoryMap.entrySet()) {
                int category = entry.getKey();
                String fragmentsPrefixStr = entry.getValue();
                String[] prefixArray = fragmentsPrefixStr.split(",");

                for (String prefix : prefixArray) {
                    prefix = prefix.trim();
                    if (prefix.isEmpty()) continue;
                    // Cutting to the shorter length avoids an index error; a value shorter than
                    // the prefix cannot equal it.
                    String input = stringValue.substring(0, Math.min(stringValue.length(), prefix.length()));
                    if (prefix.equals(input)) {
                        if (stringValue.length() == category) {
                            matchedCategory = category;
                            break;
                        }
                    }
                }

                if (matchedCategory != 0) {
                    break;
                }
            }
        }
        return matchedCategory;
    }

    /**
     * Splits the SIM operator string into its first three characters and the rest and matches them
     * against "414" and "05"; a missing TelephonyManager or an empty or too-short operator string
     * gives false.
     */
    public static boolean isPelnoraSim(Context context) {
        boolean isPelnoraSim = false;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);

            if (telephonyManager != null) {
                String simOperator = telephonyManager.getSimOperator();
                if (simOperator != null && !TextUtils.isEmpty(simOperator)) {
                    String mcc = simOperator.substring(0, 3);
                    String mnc = simOperator.substring(3);

                    if (mcc.equalsIgnoreCase("414") && mnc.equalsIgnoreCase("05")) {
                        isPelnoraSim = true;
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return isPelnoraSim;
    }

    /**
     * Empty-text check for normalizeVsnNumber; the "no_num_to_verify" alert shows only when
     * isExternalSIM is true.
     */
    private static boolean validateEmptyNumber(BaseActivity activity, String input, boolean isExternalSIM) {
        if (input.isEmpty()) {
            if (isExternalSIM) {
                activity.showAlertDialog(activity.getString(R.string.txt_alert), activity.getString(R.string.no_num_to_verify));
            }
            return true;
        }
        return false;
    }

    /**
     * Fills a DynamicAssetRequest from the file JSON and, only when "isActive" is "true", starts
     * it through DynamicAssetsWatcher.initDownload2; inactive entries are returned unstarted. A
     * null callback is replaced by an empty lambda, so the request has a callback either way. A
     * missing "id" becomes -1, and "name" serves as both file and folder name.
     */
    public static DynamicAssetRequest createDownloadRequest(
            Context context,
            DynamicAssetsWatcher.AssetCallback callback,
            JSONObject fileJson,
            boolean ask) {

        DynamicAssetRequest request = new DynamicAssetRequest();
        request.setUniqueId(fileJson.optInt("id", -1));
        request.setServerTimeStamp(fileJson.optString("updateddate"));
        request.setPartialDownloadLink(fileJson.optString("updatedpath"));
        request.setDownloadLink(fileJson.optString("path"));
        request.setFileName(fileJson.optString("name"));
        request.setFileSubPath(fileJson.optString("url"));
        request.setFolderName(fileJson.optString("name"));
        request.setRequestJson(fileJson);
        request.setAskUserToDownload(ask);

        if (callback == null) {
            request.setCallback((resultCode, data) -> {
            });
        } else {
            request.setCallback(callback);
        }

        boolean isActive = "true".equalsIgnoreCase(fileJson.optString("isActive"));
        if (!isActive) {
            return request;
        }

        DynamicAssetsWatcher.getInstance().initDownload2(context, request, fileJson);
        AppLogger.logInfo("Download request", "Download request: " + fileJson);
        return request;
    }

    /**
     * Seconds under "showqbrefreshtime" as milliseconds, so "300" gives 300,000; unset gives 0 and
     * non-numeric text throws.
     */
    public static long getQbIntervalMillis(Context context) {
        String qbInterval = SecurePrefs.getInstance(context).getString("showqbrefreshtime");
        AppLogger.logInfo("QB UPDATED TIME", "QB UPDATED TIME: qbInterval: " + qbInterval);
        if (TextUtils.isEmpty(qbInterval)) {
            return 0;
        }

        long interval = Long.parseLong(qbInterval) * 1000;
        return interval;
    }

    public static boolean isPelnoraOperator(Context context) {
        return "true".equalsIgnoreCase(SecurePrefs.getInstance(context).getString("is_pelnora_op"));
    }

    /**
     * A BitmapDrawable's own bitmap is returned as is, not copied, which is why
     * applyGradientToImage checks before recycling. Other drawables are drawn into a new ARGB
     * bitmap at their intrinsic size, and one reporting zero or a negative size, such as -1 for
     * none, gets a 1 x 1 bitmap. Allocation failure gives null.
     */
    private static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap result = null;
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            Bitmap bitmap = bitmapDrawable.getBitmap();
            if (bitmap == null || bitmap.isRecycled()) {
            } else {
                result = bitmap;
            }
        }

        if (result == null) {
            int width = drawable.getIntrinsicWidth();
            int height = drawable.getIntrinsicHeight();

            if (width <= 0 || height <= 0) {
                width = 1;
                height = 1;
            }

            try {
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                drawable.draw(canvas);
                result = bitmap;
            } catch (OutOfMemoryError e) {
                AppLogger.logInfo("GradientUtils", "Error creating bitmap from drawable: " + e);
                return null;
            } catch (IllegalArgumentException e) {
                AppLogger.logInfo("GradientUtils", "Error creating bitmap from drawable: " + e);
                return null;
            }
        }
        return result;
    }

    /**
     * Lists every activity that takes ACTION_SEND with text/plain and returns the first from
     * appPackageName, compared ignoring case; none gives null.
     */
    private static ResolveInfo findShareActivity(Context context, String appPackageName) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        List<ResolveInfo> resolveInfoList = context.getPackageManager().queryIntentActivities(sendIntent, 0);
        if (!resolveInfoList.isEmpty()) {
            for (ResolveInfo resInfo : resolveInfoList) {
                if (appPackageName.equalsIgnoreCase(resInfo.activityInfo.packageName)) {
                    return resInfo;
                }
            }
        }
        return null;
    }

    /**
     * True when PackageManager returns info for the package; NameNotFoundException gives false.
     */
    public static boolean isPackageInstalled(Context context, String uri) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(uri, PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Converts "MM/dd/yyyy HH:mm:ss a" text to "dd MMM, yyyy" with English month names; unparsable
     * text gives "".
     */
    public static String convertToReadableDate(String inputDate) {
        String result = "";
        try {
            SimpleDateFormat inputFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss a", Locale.US);
            Date date = inputFormat.parse(inputDate);
            SimpleDateFormat outputFormat = new SimpleDateFormat("dd MMM, yyyy", Locale.US);
            if (date != null) {
                result = outputFormat.format(date.getTime());
            }
        } catch (ParseException e) {
            AppLogger.logException(e);
        }
        return result;
    }

    /**
     * Midnight daysToSubtract days before today, formatted "yyyy-MM-dd HH:mm:ss": 0 gives today's
     * midnight, 29 the start of a 30-day window, and -1 tomorrow's midnight.
     */
    public static String getDateDaysAgo(int daysToSubtract) {
        return getDateWithOffset(null, -daysToSubtract);
    }

    /**
     * "T" in any case under "PaymentPanelIntegration" enables the panel; anything else, including
     * unset, disables it.
     */
    public static boolean isPaymentPanelEnabled(Context context) {
        boolean isEnabled = false;
        String panelEnabled = SecurePrefs.getInstance(context).getString("PaymentPanelIntegration");
        if ("T".equalsIgnoreCase(panelEnabled)) {
            isEnabled = true;
        }
        return isEnabled;
    }

    public static boolean isTestMode() {
        return false;
    }

    /**
     * Null gives null; otherwise the date is formatted by formatTimestamp.
     */
    public static String formatDate(Date date) {
        if (date == null) {
            return null;
        }
        return formatTimestamp(date.getTime());
    }

    /**
     * Eligible when the panel is enabled and the offer id is not in the exclusion list; an empty
     * id counts as not excluded, so it is eligible whenever the panel is on.
     */
    public static boolean isPaymentPanelForSource(Context context, String eligibleOfferId) {
        boolean isEligible = false;
        String panelEnabled = SecurePrefs.getInstance(context).getString("PaymentPanelIntegration");
        if ("T".equalsIgnoreCase(panelEnabled)) {
            isEligible = !isExcludedOfferNpp(context, eligibleOfferId);
        }
        return isEligible;
    }
}
