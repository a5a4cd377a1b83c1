/*
 * Base class for the app's screens, supplying shared setup and helpers. onCreate closes the screen
 * when build properties look like an emulator. Otherwise it loads the stored language into the
 * default request-parameter strings, creates the connectivity helper, and registers the activity,
 * permission and photo-picker launchers; a picked photo goes to whichever media picker is current.
 * Dialog helpers pack their arguments into a Bundle and show a dialog fragment, almost always
 * under the tag "dialog". Other helpers cover snackbars, URL placeholder filling with
 * RC4-encrypted params, contact and msisdn handling, and CleverTap profile and push-token sync.
 */
package com.pelnora.selfcare;

import ApiCallbacks.ActionCallback;
import ApiCallbacks.ActionListener;
import ApiCallbacks.BackPressListener;

import ActivityResultHelper.ActivityResultDelegate;
import ActivityResultHelper.Builder;

import listeners.ApiListener;

import app.core.AnalyticsLogger;
import app.core.ActivityLauncher;
import androidx.activity.result.ActivityResult;
import app.core.BannerLoader;
import app.core.ConnectivityHelper;
import app.core.Rc4Codec;
import app.core.SecurePrefs;
import app.core.AppStringsManager;

import com.pelnora.selfcare.rfgaemtns.ResultListener;

import android.Manifest;
import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.clevertap.android.sdk.CleverTapAPI;
import com.pelnora.selfcare.controls.ActionCodes;
import com.pelnora.selfcare.controls.topsnackbar.TopSnackbar;
import com.pelnora.selfcare.dialogfragments.AppUpdateDialog;
import com.pelnora.selfcare.dialogfragments.ChangePlanDialog;
import com.pelnora.selfcare.dialogfragments.MessageDialog;
import com.pelnora.selfcare.dialogfragments.MessageDialogNew;
import com.pelnora.selfcare.dialogfragments.MessageMOADialog;
import com.pelnora.selfcare.dialogfragments.MessageProgressDialog;
import com.pelnora.selfcare.dialogfragments.MessageProgressSevenStepDialog;
import com.pelnora.selfcare.dialogfragments.NoNetworkDialog;
import com.pelnora.selfcare.dialogfragments.RechargeWalletAgentPopup;
import com.pelnora.selfcare.dialogfragments.ScanQrSelectionDialog;
import com.pelnora.selfcare.dialogfragments.VpnDialog;
import com.pelnora.selfcare.switchpacks.PopupDialog;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses inherit an empty onClick and the hooks onAcknowledged, onConnectionChecked and
 * onLocaleChecked, all of which do nothing here, so a screen overrides only the ones it needs.
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Registered in onCreate with the PickVisualMedia contract; a non-null result is forwarded to
     * mediaPicker, so a picker request must run before this launcher is launched.
     */
    public ActivityResultLauncher pickContactLauncher;
    /**
     * Set to true in onResume and false in onPause, so it reads true only while the screen is in
     * the foreground; isActive returns it.
     */
    public boolean active;
    /**
     * Rebuilt with default options by initMediaPicker before every picker request, so each request
     * starts clean; null before the first request and after clearMediaPicker.
     */
    protected ActivityResultDelegate mediaPicker;
    /**
     * Shared by showSnackbar, showSnackbarWithTitle and showSnackbarWithAction; each of them
     * dismisses the one on screen before making a new one, so only one such snackbar shows at a
     * time.
     */
    private TopSnackbar snackbar = null;
    /**
     * Stored language code, "1" until onCreate or applyLanguage reads preferences; it is also
     * spliced into defaultParams and jsonParamsPrefix.
     */
    private String language = "1";
    /**
     * A complete JSON object with lang and channel; for language "1" it reads
     * {"lang":"1","channel":"ODP"}.
     */
    private String defaultParams = "";
    /**
     * Same text without the closing brace and with a trailing comma, so callers append more fields
     * and close the object themselves.
     */
    private String jsonParamsPrefix = "";
    private CleverTapAPI clevertapInstance;
    /**
     * Holds -1 until a caller stores a request id through setLastRequestId.
     */
    private int lastRequestId = -1;
    public BackPressListener userSession;
    /**
     * Created lazily by getDeviceHelper, which onCreate calls; while it is null, getDeviceInfo
     * reports "none".
     */
    public ConnectivityHelper deviceInfo = null;
    /**
     * Kept apart from snackbar, so an info message and a regular snackbar do not dismiss each
     * other.
     */
    private TopSnackbar infoSnackbar = null;
    /**
     * The VPN dialog that this screen showed, if any; dismissVpnDialog dismisses it and resets the
     * field to null.
     */
    private VpnDialog vpnDialog = null;

    /**
     * Both launchers are created in onCreate and stay null until then, as do any launchers on a
     * screen that was closed by the emulator check.
     */
    public ActivityLauncher<Intent, ActivityResult> activityLauncher;
    public ActivityLauncher<String[], Map<String, Boolean>> permissionLauncher;

    /**
     * A stored value that is blank after trimming counts as absent and gives the default "1".
     */
    private String loadLanguage() {
        String lang = SecurePrefs.getInstance(BaseActivity.this).getString("language");
        if (lang.trim().length() > 0) {
            return lang;
        }
        return "1";
    }

    /**
     * One matching marker on fingerprint, model, manufacturer, brand with device, hardware or
     * product is enough to count as an emulator; an exception while reading the properties is
     * logged and counts as a real device.
     */
    private boolean isEmulator() {
        try {
            return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith("unknown")
                    || Build.MODEL.contains("google_sdk") || Build.MODEL.contains("Emulator")
                    || Build.MODEL.contains("Android SDK built for x86") || Build.MANUFACTURER.contains("Genymotion")
                    || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                    || "google_sdk".equals(Build.PRODUCT) || Build.HARDWARE.contains("goldfish")
                    || Build.HARDWARE.contains("ranchu") || Build.PRODUCT.contains("sdk_google")
                    || Build.PRODUCT.contains("google_sdk") || Build.PRODUCT.contains("sdk")
                    || Build.PRODUCT.contains("sdk_x86") || Build.PRODUCT.contains("vbox86p")
                    || Build.PRODUCT.contains("emulator") || Build.PRODUCT.contains("simulator");
        } catch (Exception ex) {
            AppLogger.logException(ex);
            return false;
        }
    }

    /**
     * Returns true at the first prefix that text starts with; an empty prefix array gives false.
     */
    public boolean startsWithAny(String[] prefixes, String text) {
        for (String prefix : prefixes) {
            if (text.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * initMediaPicker replaces any earlier picker with one using default crop options, so settings
     * from a previous request do not carry over; System.gc() only requests a collection before the
     * picker starts.
     */
    public void startPickerRequest(int requestCode, Object metaData, ApiListener apiListener) {
        System.gc();
        initMediaPicker(apiListener);
        mediaPicker.start(requestCode, metaData);
    }

    /**
     * A circular crop also sets quality to 80; with a square crop, quality stays at whatever
     * default Builder.create gives.
     */
    public void startPickerRequestWithOptions(int requestCode, Object metaData, ApiListener apiListener, boolean keepAspectRatio, boolean setShapeCircle) {
        System.gc();
        initMediaPicker(apiListener);
        mediaPicker.setCircleShape(setShapeCircle);
        if (setShapeCircle)
            mediaPicker.setQuality(80);
        mediaPicker.setKeepAspectRatio(keepAspectRatio);
        mediaPicker.start(requestCode, metaData);
    }

    /**
     * If no app can open the URL, or parsing fails, the exception is logged and its message is
     * shown in the snackbar instead of being thrown.
     */
    public void openUrl(String urlString) {
        try {
            Intent intent2 = new Intent(Intent.ACTION_VIEW);
            intent2.setData(Uri.parse(urlString));
            startActivity(intent2);
        } catch (Exception ex) {
            AppLogger.logException(ex);
            showSnackbar(ex.getMessage() + "");
        }
    }

    /**
     * Uses the same fresh-picker setup as startPickerRequest, but calls dispatch instead of start.
     */
    public void dispatchPickerRequest(int requestCode, Object metaData, ApiListener apiListener) {
        System.gc();
        initMediaPicker(apiListener);
        if (mediaPicker != null)
            mediaPicker.dispatch(requestCode, metaData);
    }

    /**
     * Uses the same option rules as startPickerRequestWithOptions, but calls dispatch instead of
     * start.
     */
    public void dispatchPickerRequestWithOptions(int requestCode, Object metaData, ApiListener apiListener, boolean keepAspectRatio, boolean setShapeCircle) {
        System.gc();
        initMediaPicker(apiListener);
        mediaPicker.setCircleShape(setShapeCircle);
        if (setShapeCircle)
            mediaPicker.setQuality(80);
        mediaPicker.setKeepAspectRatio(keepAspectRatio);
        mediaPicker.dispatch(requestCode, metaData);
    }

    /**
     * Uses a fresh picker like the other entry points, but skips the System.gc() request and calls
     * startFlow.
     */
    public void startPickerFlow(int requestCode, Object metaData, ApiListener apiListener) {
        initMediaPicker(apiListener);
        mediaPicker.startFlow(requestCode, metaData);
    }

    /**
     * INSTALL_ACTION shows a red-title dialog with request id 5 and the default layout (-1); its
     * onEvent restarts the application through PelnoraApp and its onStatusEvent does nothing. The
     * two acknowledge codes call onAcknowledged on the activity passed in, which need not be this
     * one; any other code is ignored.
     */
    public void handleInstallAction(int code, JSONObject message, BaseActivity oDActivity) {
        if (code == ActionCodes.INSTALL_ACTION) {
            String install = AppStringsManager.getInstance().getStringOrResource(BaseActivity.this, "install", R.string.install);
            showRedTitleDialog(
                    R.drawable.img_401forcedelete, "",
                    AppStringsManager.getInstance().getStringOrResource(BaseActivity.this, "auidwylti", R.string.auidwylti),
                    5,
                    install,
                    AppStringsManager.getInstance().getStringOrResource(BaseActivity.this, "notnow", R.string.notnow),
                    new ActionListener() {
                        @Override
                        public void onEvent(int requestCode, Object data) {
                            ((PelnoraApp) getApplicationContext()).restartApp();
                        }

                        @Override
                        public void onStatusEvent(int requestCode, Object data) {
                        }
                    },
                    null, true,
                    AppStringsManager.getInstance().getStringOrResource(BaseActivity.this, "installupdate", R.string.installupdate),
                    -1);
        } else if (code == ActionCodes.ACKNOWLEDGE_ACTION || code == ActionCodes.ACKNOWLEDGE_ALT_ACTION) {
            oDActivity.onAcknowledged();
        }
    }

    public void onAcknowledged() {
    }

    /**
     * Returns true only when every requested permission was granted; an empty map also counts as
     * all granted.
     */
    public boolean allPermissionsGranted(Map<String, Boolean> permissions) {
        for (Map.Entry<String, Boolean> entry : permissions.entrySet()) {
            if (!entry.getValue())
                return false;
        }
        return true;
    }

    public void startPickerSession(int requestCode, Object metaData, ApiListener apiListener) {
        initMediaPicker(apiListener);
        mediaPicker.startSession(requestCode, metaData);
    }

    /**
     * Always writes an explicit chkhdr boolean to the target; when the current intent lacks the
     * extra, false is copied.
     */
    public void copyHeaderFlag(Intent target) {
        Intent source = getIntent();
        if (source != null) {
            target.putExtra("chkhdr", source.getBooleanExtra("chkhdr", false));
        }
    }

    public void setUserSession(BackPressListener userSession) {
        this.userSession = userSession;
    }

    /**
     * Fills a URL or text template. !OS! becomes "android"; !msisdn! and !MSISDN! become the
     * logged-in number, normalized and, when filterNumber is set, RC4-encrypted; !VPN!, !DATA!,
     * !OAUTH! and !LANG!/!lang! come from VPN status, transport type, the stored token and the
     * language code. Non-empty params are then filled, encrypted and appended. An empty source is
     * returned as is; an exception is logged and the text as far as it was filled is returned.
     */
    public String replacePlaceholders(String source, String params, boolean filterNumber) {
        try {
            if (!TextUtils.isEmpty(source)) {
                source = source.replace("!OS!", "android");
                // A source that already carries params= gets no second params query, because
                // clearing params here skips the append step below.
                if (source.contains("params=")) {
                    params = "";
                }

                if (source.contains("!msisdn!")) {
                    if (filterNumber) {
                        // The number is normalized the same way in both branches; only the
                        // filterNumber branch encrypts it before substitution.
                        String encNumber = new Rc4Codec("ENCRYPTION_KEY").encrypt(AppUtils.normalizeMsisdnWithDialog(this, getMsisdn(), false, -1));
                        source = source.replace("!msisdn!", encNumber);
                    } else {
                        source = source.replace("!msisdn!", (AppUtils.normalizeMsisdnWithDialog(this, getMsisdn(), false, -1)));
                    }
                }

                if (source.contains("!MSISDN!")) {
                    if (filterNumber) {
                        String encNumber = new Rc4Codec("ENCRYPTION_KEY").encrypt(AppUtils.normalizeMsisdnWithDialog(this, getMsisdn(), false, -1));
                        source = source.replace("!MSISDN!", encNumber);
                    } else {
                        source = source.replace("!MSISDN!", AppUtils.normalizeMsisdnWithDialog(this, getMsisdn(), false, -1));
                    }
                }


                // The VPN status number is turned into text by string concatenation, so a status
                // of 1 puts "1" in the URL.
                if (source.contains("!VPN!")) {
                    source = source.replace("!VPN!", AppUtils.getVpnStatus(this) + "");
                }


                if (source.contains("!DATA!")) {
                    source = source.replace("!DATA!", getDeviceInfo());
                }

                // !OAUTH! and the language markers are replaced without a contains check, which
                // has the same effect because replace leaves text without the marker unchanged.
                source = source.replace("!OAUTH!", SecurePrefs.getInstance(BaseActivity.this).getString("oauth"));
                // Language code "2" gives "mm" and any other code gives "en"; the code comes from
                // AppUtils.getLanguageCode, not from the language field.
                source = source.replace("!LANG!", ("2".equalsIgnoreCase(AppUtils.getLanguageCode(BaseActivity.this))) ? "mm" : "en");
                source = source.replace("!lang!", ("2".equalsIgnoreCase(AppUtils.getLanguageCode(BaseActivity.this))) ? "mm" : "en");


                // The literal text "null" counts as no params, just like an empty string.
                if (!TextUtils.isEmpty(params) && !"null".equalsIgnoreCase(params)) {
                    String key = "";
                    String tempKeys = SecurePrefs.getInstance(BaseActivity.this).getString("vendorkeys");
                    if (!TextUtils.isEmpty(tempKeys)) {
                        // The RC4 key is chosen per endpoint from the stored vendorkeys list; it
                        // stays empty when nothing is stored or no entry matches.
                        key = findVendorValue(source, tempKeys);
                    }
                    Rc4Codec rc4Codec = new Rc4Codec(key);
                    // The recursive call passes empty params so it cannot append a nested params
                    // query, and passes false so a number inside params goes in plain before the
                    // whole block is encrypted.
                    String tempparams = replacePlaceholders(params, "", false);
                    // The plain params may carry the session token, so only the encrypted form is logged
                    AppLogger.logInfo("Replaced value", "Replaced value decrypted");
                    tempparams = rc4Codec.encrypt(tempparams);
                    AppLogger.logInfo("Replaced value", "Replaced value encrypted: " + tempparams);
                    // Uses & when the source already has a query string and ? otherwise; with a
                    // source like api/get?x=1 the result is api/get?x=1&params= followed by the
                    // cipher text.
                    if (source.contains("?")) {
                        source = source + "&params=" + tempparams;
                    } else {
                        source = source + "?params=" + tempparams;
                    }
                }
            }
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
        return source;
    }

    /**
     * tempKey is a JSON array of objects with key and value. The first entry whose key occurs
     * anywhere in url wins, so list order decides overlaps. An entry with no key yields "", which
     * every url contains, so it matches. Invalid JSON is logged and gives "".
     */
    public String findVendorValue(String url, String tempKey) {
        try {

            JSONArray jsonArray = new JSONArray(tempKey);
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    if (object != null && url.contains(object.optString("key"))) {
                        return object.optString("value");
                    }
                }
            }
        } catch (JSONException ex) {
            AppLogger.logException(ex);
        }
        return "";
    }

    /**
     * The CALL_PHONE permission is requested first; when it is granted, ACTION_CALL places the
     * call directly instead of opening the dialer. A denial shows the all_permission toast.
     */
    public void callNumber(String number) {
        String[] permissions = new String[]{Manifest.permission.CALL_PHONE};
        permissionLauncher.launch(permissions,
                resultsMap -> {
                    if (allPermissionsGranted((Map<String, Boolean>) resultsMap)) {
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        intent.setData(Uri.parse("tel:" + number));
                        startActivity(intent);
                    } else
                        Toast.makeText(BaseActivity.this, getResources().getString(R.string.all_permission), Toast.LENGTH_SHORT).show();
                }
        );
    }

    public void setLastRequestId(int lastRequestId) {
        this.lastRequestId = lastRequestId;
    }

    public void clearMediaPicker() {
        mediaPicker = null;
    }

    @Override
    public void onClick(View v) {
    }

    public void onConnectionChecked(boolean available) {
    }

    public void openSms(String number) {
        Intent intent2 = new Intent(Intent.ACTION_VIEW);
        intent2.setData(Uri.parse("sms:" + number));
        startActivity(intent2);
    }

    public void onLocaleChecked(boolean langChanged) {
    }

    /**
     * Reads the first row of the picked contact's URI. It strips spaces, dashes, parentheses and
     * plus signs, and returns a JSON object with msisdn and, when that column exists, name. Any
     * failure returns null: no data URI, an empty cursor, or a missing number column, since
     * getString(-1) throws.
     */
    public JSONObject readContactNumber(Intent intent, boolean canFilterMyanmar) {
        AppLogger.logInfo("PICKED Contact", "PICKED Contact before: " + intent + ", canFilterMyanmar: " + canFilterMyanmar);
        JSONObject jsonObject = new JSONObject();
        Cursor cursor = null;
        try {
            Uri uri = intent.getData();
            cursor = getContentResolver().query(uri, null, null, null, null);
            cursor.moveToFirst();
            int phoneIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            int nameIndex = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
            String number = cursor.getString(phoneIndex);
            if (nameIndex != -1) {
                String name = cursor.getString(nameIndex);
                jsonObject.put("name", name);
            }
            // A null number passes this line unchanged, then fails at trim below; the catch turns
            // that into a null result.
            number = (!TextUtils.isEmpty(number)) ? number.replace(" ", "").replace("-", "").replace("(", "").replace("(", "").replace(")", "").replace(")", "").replace("+", "") : number;

            number = number.trim();
            // With filtering on, an all-digit number is accepted only in these shapes: 10 digits,
            // 11 digits starting with 0, or 12 digits starting with 95. For example, "+95 9-123
            // 456 789" cleans to 959123456789, which has 12 digits and is accepted. Anything else
            // returns null.
            if (canFilterMyanmar) {
                if (number.length() == 10 && isNumeric(number)) {
                    jsonObject.put("msisdn", number);
                } else if (number.length() == 11 && number.startsWith("0") && isNumeric(number)) {
                    jsonObject.put("msisdn", number);
                } else if (number.length() == 12 && number.startsWith("95") && isNumeric(number)) {
                    jsonObject.put("msisdn", number);
                } else if (number.length() == 13 && number.startsWith("+95") && isNumeric(number.substring(1))) {
                    jsonObject.put("msisdn", number);
                } else {
                    return null;
                }
            } else {
                jsonObject.put("msisdn", number);
            }
        } catch (Exception ex) {
            AppLogger.logException(ex);
            return null;
        } finally {
            // The cursor is closed in every path, including the early null returns inside the try.
            if (cursor != null)
                cursor.close();
        }
        AppLogger.logInfo("PICKED Contact", "PICKED Contact: " + jsonObject);
        return jsonObject;
    }

    /**
     * The plan list goes to the dialog as raw JSON text under the key "offers"; the chosen plan
     * comes back through listener.
     */
    public void showChangePlanDialog(String planarraystr, String currentOfferName, String currentOfferId, ChangePlanDialog.OnPlanChangedListener listener) {
        try {
            Bundle data = new Bundle();
            data.putString("offers", planarraystr);
            data.putString("currentOfferName", currentOfferName);
            data.putString("currentOfferId", currentOfferId);
            ChangePlanDialog dialogNew = ChangePlanDialog.newInstance(data);
            dialogNew.setCallback(listener);
            dialogNew.show(getSupportFragmentManager(), "dialog");
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    /**
     * Clearing the field after dismissing means the next showVpnDialog builds a new instance; a
     * failed dismiss is logged and the field is left as it was.
     */
    public void dismissVpnDialog() {
        try {
            if (vpnDialog != null) {
                vpnDialog.dismiss();
                vpnDialog = null;
            }
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    /**
     * A null callback is replaced by a listener that does nothing, so the dialog always receives
     * one; layoutId and objectData are set on the dialog after it is created, not put in the
     * Bundle.
     */
    public void showMoaDialog(int layoutId, int img, String title, String message,
                              int requestId, String positiveBut, String negativeBut, ActionListener callback, Object objectData, boolean shouldClose) {
        try {
            Bundle data = new Bundle();
            data.putInt("drawableId", img);
            data.putString("title", title);
            data.putString("message", TextUtils.isEmpty(message) ? "" : message);
            data.putInt("requestId", requestId);
            data.putString("positiveBut", positiveBut);
            data.putString("negativeBut", negativeBut);
            data.putBoolean("showClose", shouldClose);
            MessageMOADialog messageDialog = MessageMOADialog.newInstance(data);
            if (callback == null)
                callback = new ActionListener() {
                    @Override
                    public void onEvent(int requestCode, Object data) {
                    }

                    @Override
                    public void onStatusEvent(int requestCode, Object data) {
                    }
                };
            messageDialog.setCallback(callback);
            messageDialog.setLayoutId(layoutId);
            messageDialog.setData(objectData);
            messageDialog.show(getSupportFragmentManager(), "dialog");
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    /**
     * Same as showMoaDialog, except that showMessage is passed unchanged to setHideEmptyMessage.
     */
    public void showMoaDialogWithFlag(int layoutId, int img, String title, String message,
                                      int requestId, String positiveBut, String negativeBut, ActionListener callback, Object objectData, boolean shouldClose, boolean showMessage) {
        try {
            Bundle data = new Bundle();
            data.putInt("drawableId", img);
            data.putString("title", title);
            data.putString("message", TextUtils.isEmpty(message) ? "" : message);
            data.putInt("requestId", requestId);
            data.putString("positiveBut", positiveBut);
            data.putString("negativeBut", negativeBut);
            data.putBoolean("showClose", shouldClose);
            MessageMOADialog messageDialog = MessageMOADialog.newInstance(data);
            if (callback == null)
                callback = new ActionListener() {
                    @Override
                    public void onEvent(int requestCode, Object data) {
                    }

                    @Override
                    public void onStatusEvent(int requestCode, Object data) {
                    }
                };
            messageDialog.setCallback(callback);
            messageDialog.setLayoutId(layoutId);
            messageDialog.setData(objectData);
            messageDialog.setHideEmptyMessage(showMessage);
            messageDialog.show(getSupportFragmentManager(), "dialog");
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    /**
     * Adapts a ResultListener: onEvent goes to onPositive and onStatusEvent to onNegative. A null
     * callback leaves the dialog with no listener at all, unlike showMoaDialog.
     */
    public void showMoaDialogWithListener(int layoutId, int img, String title, String message,
                                          int requestId, String positiveBut, String negativeBut, ResultListener callback, Object objectData, boolean shouldClose) {
        try {
            Bundle data = new Bundle();
            data.putInt("drawableId", img);
            data.putString("title", title);
            data.putString("message", TextUtils.isEmpty(message) ? "" : message);
            data.putInt("requestId", requestId);
            data.putString("positiveBut", positiveBut);
            data.putString("negativeBut", negativeBut);
            data.putBoolean("showClose", shouldClose);
            MessageMOADialog messageDialog = MessageMOADialog.newInstance(data);
            if (callback != null) {
                ActionListener mylistener = new ActionListener() {
                    @Override
                    public void onEvent(int reqId, Object data) {
                        callback.onPositive(reqId, data);
                    }

                    @Override
                    public void onStatusEvent(int reqId, Object data) {
                        callback.onNegative(reqId, data);
                    }
                };
                messageDialog.setCallback(mylistener);
            }
            messageDialog.setLayoutId(layoutId);
            messageDialog.setData(objectData);
            messageDialog.show(getSupportFragmentManager(), "dialog");
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    /**
     * Runs on every onResume. A static skip flag ends the check first. While the current activity
     * is SplashFast, the dialog is only dismissed. Otherwise the popup shows only when the feature
     * is enabled and AppUtils.getVpnStatus returns 1; every other case dismisses it.
     */
    public void checkVpnState() {
        try {
            if (VpnDialog.isSkipped)
                return;
            Activity activity = ((PelnoraApp) getApplicationContext()).getCurrentActivity();
            if (activity instanceof SplashFast) {
                dismissVpnDialog();
                return;
            }

            if (AppUtils.isVpnPopupEnabled(this)) {
                int vpnStatus = AppUtils.getVpnStatus(BaseActivity.this);
                if (vpnStatus == 1)
                    showVpnDialog();
                else
                    dismissVpnDialog();
            } else {
                dismissVpnDialog();
            }
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    /**
     * Puts no showClose key in the Bundle, so the close control follows whatever MessageDialog
     * does when the key is absent.
     */
    public void showMessageDialog(int img, String title, String message,
                                  int requestId, String positiveBut, String negativeBut, ActionListener callback, Object objectData) {
        try {
            Bundle data = new Bundle();
            data.putInt("drawableId", img);
            data.putString("title", title);
            data.putString("message", TextUtils.isEmpty(message) ? "" : message);
            data.putInt("requestId", requestId);
            data.putString("positiveBut", positiveBut);
            data.putString("negativeBut", negativeBut);
            MessageDialog messageDialog = MessageDialog.newInstance(data);
            messageDialog.setListener(callback);
            messageDialog.setPayload(objectData);
            messageDialog.show(getSupportFragmentManager(), "dialog");
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    /**
     * The banner id is sent as text. disableThread becomes setSilent, the category is fixed to
     * "banners", and the last load argument is always false here, unlike showBannerFromJson.
     */
    public void showBanner(int api_id, int bannerId, JSONObject json, ActionCallback listener, boolean shouldRefresh, boolean canShowLoader, boolean disableThread) {
        BannerLoader loader = new BannerLoader(BaseActivity.this);
        loader.setListener(listener);
        loader.setParams(json);
        loader.setBannerId(bannerId + "");
        loader.setSilent(disableThread);
        loader.load(api_id, "banners", shouldRefresh, canShowLoader, false);
    }

    /**
     * Same as showMessageDialog plus the showClose flag; showAlertDialog builds on it.
     */
    public void showClosableMessageDialog(int img, String title, String message,
                                          int requestId, String positiveBut, String negativeBut, ActionListener callback, Object objectData, boolean showClose) {
        try {
            Bundle data = new Bundle();
            data.putInt("drawableId", img);
            data.putString("title", title);
            data.putString("message", TextUtils.isEmpty(message) ? "" : message);
            data.putInt("requestId", requestId);
            data.putString("positiveBut", positiveBut);
            data.putString("negativeBut", negativeBut);
            data.putBoolean("showClose", showClose);
            MessageDialog messageDialog = MessageDialog.newInstance(data);
            messageDialog.setListener(callback);
            messageDialog.setPayload(objectData);
            messageDialog.show(getSupportFragmentManager(), "dialog");
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    /**
     * Puts both title and red_title in the Bundle; a layoutRes other than -1 replaces the dialog's
     * layout.
     */
    public void showRedTitleDialog(int img, String title, String message,
                                   int requestId, String positiveBut, String negativeBut, ActionListener callback, Object objectData, boolean showClose, String redTitle, int layoutRes) {
        try {
            Bundle data = new Bundle();
            data.putInt("drawableId", img);
            data.putString("title", title);
            data.putString("red_title", redTitle);
            data.putString("message", TextUtils.isEmpty(message) ? "" : message);
            data.putInt("requestId", requestId);
            data.putString("positiveBut", positiveBut);
            data.putString("negativeBut", negativeBut);
            data.putBoolean("showClose", showClose);
            MessageDialog messageDialog = MessageDialog.newInstance(data);
            messageDialog.setListener(callback);
            messageDialog.setPayload(objectData);
            // -1 keeps the dialog's default layout
            if (layoutRes != -1)
                messageDialog.setLayoutRes(layoutRes);
            messageDialog.show(getSupportFragmentManager(), "dialog");
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    /**
     * Fetched once from PelnoraApp and cached in this screen for later calls.
     */
    public CleverTapAPI getClevertap() {
        if (clevertapInstance == null) {
            clevertapInstance = ((PelnoraApp) getApplication()).getCleverTapApi();
        }

        return clevertapInstance;
    }

    /**
     * img is used as the dialog's layout resource, and subImage is the picture under drawableId.
     * The dialog is not shown while the screen is finishing, which avoids showing a fragment on a
     * closing activity.
     */
    public void showSubMessageDialog(int img, int subImage, String subtitle, String message,
                                     int requestId, String positiveBut, String negativeBut, ActionListener callback, Object objectData, String subMessage, boolean showClose) {
        try {
            Bundle data = new Bundle();
            data.putInt("drawableId", subImage);
            data.putString("title", subtitle);
            data.putString("message", TextUtils.isEmpty(message) ? "" : message);
            data.putString("submessage", subMessage);
            data.putInt("requestId", requestId);
            data.putString("positiveBut", positiveBut);
            data.putString("negativeBut", negativeBut);
            data.putBoolean("showClose", showClose);
            MessageDialog messageDialog = MessageDialog.newInstance(data);
            messageDialog.setListener(callback);
            messageDialog.setLayoutRes(img);
            messageDialog.setPayload(objectData);
            if (!isFinishing())
                messageDialog.show(getSupportFragmentManager(), "dialog");
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    /**
     * Locale.US keeps ASCII digits in yyyy-MM-dd whatever the device locale is; formatDate uses
     * the same pattern for a given date.
     */
    public String getTodayDate() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Date currentDate = new Date();
        return dateFormat.format(currentDate);
    }

    /**
     * Same as showSubMessageDialog, with hideMessage passed to setHideMessage.
     */
    public void showSubMessageDialogWithFlags(int img, int subImage, String subtitle, String message,
                                              int requestId, String positiveBut, String negativeBut, ActionListener callback, Object objectData, String subMessage, boolean showClose, boolean hideMessage) {
        try {
            Bundle data = new Bundle();
            data.putInt("drawableId", subImage);
            data.putString("title", subtitle);
            data.putString("message", TextUtils.isEmpty(message) ? "" : message);
            data.putString("submessage", subMessage);
            data.putInt("requestId", requestId);
            data.putString("positiveBut", positiveBut);
            data.putString("negativeBut", negativeBut);
            data.putBoolean("showClose", showClose);
            MessageDialog messageDialog = MessageDialog.newInstance(data);
            messageDialog.setListener(callback);
            messageDialog.setLayoutRes(img);
            messageDialog.setPayload(objectData);
            messageDialog.setHideMessage(hideMessage);
            if (!isFinishing())
                messageDialog.show(getSupportFragmentManager(), "dialog");
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    public String getDefaultParams() {
        return this.defaultParams;
    }

    public String getJsonParamsPrefix() {
        return this.jsonParamsPrefix;
    }

    /**
     * Like showSubMessageDialogWithFlags, except that subtitle goes under red_title instead of
     * title.
     */
    public void showRedSubMessageDialog(int img, int subImage, String subtitle, String message,
                                        int requestId, String positiveBut, String negativeBut, ActionListener callback, Object objectData, String subMessage, boolean showClose, boolean hideMessage) {
        try {
            Bundle data = new Bundle();
            data.putInt("drawableId", subImage);
            data.putString("red_title", subtitle);
            data.putString("message", TextUtils.isEmpty(message) ? "" : message);
            data.putString("submessage", subMessage);
            data.putInt("requestId", requestId);
            data.putString("positiveBut", positiveBut);
            data.putString("negativeBut", negativeBut);
            data.putBoolean("showClose", showClose);
            MessageDialog messageDialog = MessageDialog.newInstance(data);
            messageDialog.setListener(callback);
            messageDialog.setLayoutRes(img);
            messageDialog.setPayload(objectData);
            messageDialog.setHideMessage(hideMessage);
            if (!isFinishing())
                messageDialog.show(getSupportFragmentManager(), "dialog");
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    /**
     * Focus is requested first so the toggled soft keyboard attaches to this field.
     */
    public void showKeyboard(EditText editText) {
        try {
            editText.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    /**
     * The static NoNetworkDialog.visible flag is set before the dialog is shown; there is no try
     * here, so a failing show throws to the caller.
     */
    public void showNoNetworkDialog() {
        NoNetworkDialog.visible = true;
        NoNetworkDialog messageDialog = NoNetworkDialog.newInstance(new Bundle());
        messageDialog.show(getSupportFragmentManager(), "dialog");

    }

    /**
     * drawableId -1 and showcancel false give a dialog with no picture, a close control and no
     * cancel button.
     */
    public void showNewMessageDialog(String title, String msg) {
        try {
            Bundle data = new Bundle();
            data.putString("red_title", title);
            data.putString("message", msg);
            data.putInt("drawableId", -1);
            data.putBoolean("showClose", true);
            data.putBoolean("showcancel", false);
            MessageDialogNew messageDialog = MessageDialogNew.newInstance(data);
            messageDialog.show(getSupportFragmentManager(), "dialog");
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    public String getLanguage() {
        return language;
    }

    /**
     * Returns the shown dialog so the caller can update or dismiss it later, or null if showing it
     * threw; the negative button text is always "".
     */
    public MessageProgressSevenStepDialog showSevenStepProgressDialog(int img, String subtitle, String message,
                                                                      int requestId, String positiveBut, ActionListener callback, Object objectData, boolean showLoader) {
        try {
            Bundle data = new Bundle();
            data.putInt("drawableId", img);
            data.putString("title", subtitle);
            data.putString("message", TextUtils.isEmpty(message) ? "" : message);
            data.putInt("requestId", requestId);
            data.putString("positiveBut", positiveBut);
            data.putBoolean("showLoader", showLoader);
            data.putString("negativeBut", "");
            MessageProgressSevenStepDialog messageDialog = MessageProgressSevenStepDialog.newInstance(data);
            messageDialog.setCallback(callback);
            messageDialog.setData(objectData);
            messageDialog.show(getSupportFragmentManager(), "dialog");
            return messageDialog;
        } catch (Exception ex) {
            AppLogger.logException(ex);
            return null;
        }
    }

    /**
     * Mirrors showSevenStepProgressDialog with the plain progress dialog; it returns the dialog,
     * or null on failure.
     */
    public MessageProgressDialog showProgressDialog(int img, String subtitle, String message,
                                                    int requestId, String positiveBut, ActionListener callback, Object objectData, boolean showLoader) {
        try {
            Bundle data = new Bundle();
            data.putInt("drawableId", img);
            data.putString("title", subtitle);
            data.putString("message", TextUtils.isEmpty(message) ? "" : message);
            data.putInt("requestId", requestId);
            data.putString("positiveBut", positiveBut);
            data.putBoolean("showLoader", showLoader);
            data.putString("negativeBut", "");
            MessageProgressDialog messageDialog = MessageProgressDialog.newInstance(data);
            messageDialog.setCallback(callback);
            messageDialog.setData(objectData);
            messageDialog.show(getSupportFragmentManager(), "dialog");
            return messageDialog;
        } catch (Exception ex) {
            AppLogger.logException(ex);
            return null;
        }
    }

    /**
     * The fragment tag is RechargeWalletAgentPopup's class name, not "dialog", so a lookup by tag
     * must use that name; the JSON object goes to the dialog through setData.
     */
    public void showScanQrSelection(ActionListener actionListener, String msisdn, String amount, JSONObject Id, int requestId) {
        try {
            Bundle data = new Bundle();
            data.putString("msisdn", msisdn);
            data.putString("amount", amount);
            data.putInt("requestId", requestId);
            ScanQrSelectionDialog messageDialog = ScanQrSelectionDialog.newInstance(actionListener, data);
            messageDialog.setData(Id);
            messageDialog.show(getSupportFragmentManager(), RechargeWalletAgentPopup.class.getName());
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    /**
     * When either extra is present, both are copied, so a missing one reaches the next screen as a
     * null string extra.
     */
    public void copyPushData(Intent nextScreen) {
        Intent currentIntent = getIntent();
        if (currentIntent.hasExtra("pushdata") || currentIntent.hasExtra("promocontent")) {
            nextScreen.putExtra("pushdata", currentIntent.getStringExtra("pushdata"));
            nextScreen.putExtra("promocontent", currentIntent.getStringExtra("promocontent"));
        }
    }

    public void showSnackbarResource(int resId)
    {
        showSnackbar(getString(resId));
    }

    /**
     * The logged-in number is stored under the key "mm"; updateMobileNumber writes it.
     */
    public String getMsisdn() {
        return SecurePrefs.getInstance(BaseActivity.this).getString("mm");
    }

    /** Keeps the number the server answered for this session as the logged-in number. */
    public void updateMobileNumber(String msisdn) {
        // An empty or null number is ignored, so the stored number is never blanked here.
        if (!TextUtils.isEmpty(msisdn)) {
            SecurePrefs.getInstance(BaseActivity.this).putString("mm", msisdn);
        }
    }

    public String getLoggedInMsisdn() {
        return getMsisdn();
    }

    /** Local form (0 and the national number) of any accepted msisdn form, "" when not one; no number is the user's own. */
    public String formatMsisdn(String msisdn) {
        // An empty argument falls back to the logged-in number before conversion.
        return toLocalNumber(TextUtils.isEmpty(msisdn) ? getLoggedInMsisdn() : msisdn);
    }

    /**
     * The title is always the app name. An empty message, or a content view with no child, shows
     * nothing, and a duration of 0 is passed to TopSnackbar.make.
     */
    public void showSnackbar(String line1) {
        try {
            if (!TextUtils.isEmpty(line1)) {
                ViewGroup content = findViewById(android.R.id.content);
                View rootView = content.getChildAt(0);
                if (rootView != null) {
                    if (snackbar == null) {
                        snackbar = TopSnackbar.make(rootView, 0);
                    } else {
                        if (snackbar.isShown()) {
                            snackbar.dismiss();
                        }
                        snackbar = TopSnackbar.make(rootView, 0);
                    }
                    TopSnackbar.SnackbarLayout snackBarViewLayout = (TopSnackbar.SnackbarLayout) snackbar.getView();
                    snackBarViewLayout.setBackgroundColor(Color.TRANSPARENT);
                    snackBarViewLayout.setPadding(0, 0, 0, 0);

                    snackbar.setText("" + getString(R.string.app_name), line1);
                    snackbar.show();
                }
            }
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    /**
     * Like showSnackbar but with a caller-supplied title and no empty-text check.
     */
    public void showSnackbarWithTitle(String title, String line1) {
        try {
            ViewGroup content = findViewById(android.R.id.content);
            View rootView = content.getChildAt(0);
            if (rootView != null) {
                if (snackbar == null) {
                    snackbar = TopSnackbar.make(rootView, 0);
                } else {
                    if (snackbar.isShown()) {
                        snackbar.dismiss();
                    }
                    snackbar = TopSnackbar.make(rootView, 0);
                }
                TopSnackbar.SnackbarLayout snackBarViewLayout = (TopSnackbar.SnackbarLayout) snackbar.getView();
                snackBarViewLayout.setBackgroundColor(Color.TRANSPARENT);
                snackBarViewLayout.setPadding(0, 0, 0, 0);

                snackbar.setText(title, line1);
                snackbar.show();
            }
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    /**
     * Unlike the other snackbar helpers, this one has no try, so an exception from TopSnackbar
     * reaches the caller.
     */
    public void showInfoSnackbar(String title, String line1) {
        ViewGroup content = findViewById(android.R.id.content);
        View rootView = content.getChildAt(0);
        if (rootView != null) {
            if (infoSnackbar == null) {
                infoSnackbar = TopSnackbar.make(rootView, 0);
            } else {
                if (infoSnackbar.isShown()) {
                    infoSnackbar.dismiss();
                }
                infoSnackbar = TopSnackbar.make(rootView, 0);
            }
            TopSnackbar.SnackbarLayout snackBarViewLayout = (TopSnackbar.SnackbarLayout) infoSnackbar.getView();
            snackBarViewLayout.setBackgroundColor(Color.TRANSPARENT);
            snackBarViewLayout.setPadding(0, 0, 0, 0);
            infoSnackbar.setText(title, line1);
            infoSnackbar.show();
        }

    }

    /**
     * Adds a retry action that runs cb. A duration of 0 keeps the value given at make; there is no
     * null check on the root view, so an empty content view ends in the catch.
     */
    public void showSnackbarWithAction(int duration, View.OnClickListener cb) {
        try {
            ViewGroup content = findViewById(android.R.id.content);
            View rootView = content.getChildAt(0);
            if (snackbar == null) {
                snackbar = TopSnackbar.make(rootView, 0);
            } else {
                if (snackbar.isShown()) {
                    snackbar.dismiss();
                }
                snackbar = TopSnackbar.make(rootView, 0);
            }
            TopSnackbar.SnackbarLayout snackBarViewLayout = (TopSnackbar.SnackbarLayout) snackbar.getView();
            snackBarViewLayout.setBackgroundColor(Color.TRANSPARENT);
            snackBarViewLayout.setPadding(0, 0, 0, 0);

            snackbar.setActionWithRes(R.string.action_retry, R.string.retry_action, cb);
            if (duration != 0) {
                snackbar.setDuration(duration);
            }
            snackbar.show();
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    /**
     * Returns the helper's transport type, or "none" before the helper exists; replacePlaceholders
     * puts it in place of !DATA!.
     */
    public String getDeviceInfo() {
        if (deviceInfo != null) {
            return deviceInfo.getTransportType();
        }
        return "none";
    }

    /**
     * showSkip and the JSON text go to the dialog unparsed; extra and callback are set directly on
     * the fragment.
     */
    public void showAppUpdateDialog(String showSkip, String jsonObject, Object extra, AppUpdateDialog.UpdateActionListener callback) {
        Bundle data = new Bundle();
        data.putString("showskip", showSkip);
        data.putString("jsonObject", jsonObject);
        AppUpdateDialog messageDialog = AppUpdateDialog.newInstance(data);
        messageDialog.setExtra(extra);
        messageDialog.setListener(callback);
        messageDialog.show(getSupportFragmentManager(), "dialog");

    }

    /**
     * The static isShowing flag blocks a second popup across screens. Any dialog this screen held
     * is dismissed before a new one is made, and the page view is logged for analytics. If showing
     * fails, isShowing is reset to false so a later call can try again.
     */
    public void showVpnDialog() {
        try {
            if (VpnDialog.isShowing)
                return;
            dismissVpnDialog();
            vpnDialog = VpnDialog.newInstance();
            vpnDialog.show(getSupportFragmentManager(), "dialog");
            AnalyticsLogger.getInstance().logPage(BaseActivity.this, "VPN_Popup", "");

        } catch (Exception ex) {
            AppLogger.logException(ex);
            VpnDialog.isShowing = false;
        }
    }

    /**
     * Creates and initializes the helper on first use and returns the same instance afterwards.
     */
    public ConnectivityHelper getDeviceHelper() {
        if (deviceInfo == null) {
            deviceInfo = new ConnectivityHelper();
            deviceInfo.init(this);
        }
        return deviceInfo;
    }

    /** A closable message dialog in the given layout (-1: the plain message layout). */
    public void showCustomDialog(int layoutRes, int img, String title, String message, int requestId,
                                 String positiveBut, String negativeBut, ActionListener callback, Object objectData, boolean showClose) {
        try {
            Bundle data = new Bundle();
            data.putInt("drawableId", img);
            data.putString("title", title);
            data.putString("message", TextUtils.isEmpty(message) ? "" : message);
            data.putInt("requestId", requestId);
            data.putString("positiveBut", positiveBut);
            data.putString("negativeBut", negativeBut);
            data.putBoolean("showClose", showClose);
            MessageDialog messageDialog = MessageDialog.newInstance(data);
            // layoutRes is passed to setLayoutRes without checking for -1, unlike
            // showRedTitleDialog.
            messageDialog.setLayoutRes(layoutRes);
            messageDialog.setListener(callback);
            messageDialog.setPayload(objectData);
            messageDialog.show(getSupportFragmentManager(), "dialog");
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    public void showAlertDialog(String title, String message) {
        // Passes an empty button text, so the dialog uses the OK string.
        showAlertDialog(title, message, "");
    }

    /** An alert with one button; an empty button text shows OK. */
    public void showAlertDialog(String title, String message, String button) {
        // Request id -1, no negative button, and null listener and payload, so a button press
        // reports to nobody.
        showClosableMessageDialog(R.drawable.img_informationcros, title, message, -1,
                TextUtils.isEmpty(button) ? getString(R.string.ok) : button, "", null, null, true);
    }

    /** A short message that outlives the screen (the splash shows one as it closes). */
    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /** Re-reads the stored language (after login set it) and applies it to this screen. */
    public void applyLanguage() {
        language = loadLanguage();
        // Both param strings are rebuilt from the new code, so any caller that copied them earlier
        // keeps the old language.
        defaultParams = "{\"lang\":\"" + language + "\",\"channel\":\"ODP\"}";
        jsonParamsPrefix = "{\"lang\":\"" + language + "\",\"channel\":\"ODP\",";
        AppUtils.toggleLanguage(BaseActivity.this);
    }

    /**
     * Shows only a picture and a message, without title or buttons; there is no try here, so a
     * failing show throws.
     */
    public void showSimpleMessage(int img, String message) {
        Bundle data = new Bundle();
        data.putInt("drawableId", img);
        data.putString("message", message);
        MessageDialog messageDialog = MessageDialog.newInstance(data);
        messageDialog.show(getSupportFragmentManager(), "dialog");
    }

    public boolean isActive() {
        return this.active;
    }

    public String formatDate(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }

    public void showTitledMessage(String title, String message) {
        try {
            Bundle data = new Bundle();
            data.putString("title", title);
            data.putString("message", message);
            data.putInt("drawableId", R.drawable.img_informationcros);
            MessageDialog messageDialog = MessageDialog.newInstance(data);
            messageDialog.show(getSupportFragmentManager(), "dialog");
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    public BackPressListener getUserSession() {
        return this.userSession;
    }

    /**
     * Same Bundle as showTitledMessage, shown in PopupDialog instead of MessageDialog.
     */
    public void showPopupDialog(String title, String message) {
        try {
            Bundle data = new Bundle();
            data.putString("title", title);
            data.putString("message", message);
            data.putInt("drawableId", R.drawable.img_informationcros);
            PopupDialog messageDialog = PopupDialog.newInstance(data);
            messageDialog.show(getSupportFragmentManager(), "dialog");
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // return leaves only this method; a subclass's onCreate still runs after super returns,
        // with the launchers and language fields left unset.
        if (isEmulator()) {
            finish();
            return;
        }
        language = loadLanguage();
        defaultParams = "{\"lang\":\"" + language + "\",\"channel\":\"ODP\"}";
        jsonParamsPrefix = "{\"lang\":\"" + language + "\",\"channel\":\"ODP\",";
        AppUtils.toggleLanguage(BaseActivity.this);
        getDeviceHelper();
        // AndroidX requires result launchers to be registered before the activity starts, which is
        // why they are created here rather than on demand.
        activityLauncher = ActivityLauncher.create(this);
        permissionLauncher = ActivityLauncher.createWithAlternateContract(this);
        pickContactLauncher = registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), uri -> {
            // A cancelled pick gives a null uri and is ignored; a pick made while no picker exists
            // is also dropped.
            if (uri != null) {
                AppLogger.logInfo("Pelnora", "In pickMedia::");
                // Hand the picked media to the active picker as a successful result
                if (mediaPicker != null) {
                    mediaPicker.onResult(-1, new Intent(), uri);
                }
            }
        });
    }

    /**
     * Discards the previous picker first and then applies the defaults: keep aspect ratio, no
     * circle, no free-style crop. The option variants override these afterwards.
     */
    public void initMediaPicker(ApiListener apiListener) {
        clearMediaPicker();
        mediaPicker = Builder.create(BaseActivity.this, apiListener);
        mediaPicker.setKeepAspectRatio(true).setCircleShape(false).setFreeStyleCrop(false);

    }

    /**
     * Scales a size from a 375-unit-wide design to pixels on this screen, which works out to i
     * times widthPixels divided by 375. For example, with width 1080 and density 3: 360 dp, 26.67
     * percent, 96 dp, 288 px for i = 100. It returns 0 if the display metrics cannot be read.
     */
    public int scaleToScreen(int i) {
        double width;
        float dens;
        try {
            width = getResources().getDisplayMetrics().widthPixels;
            dens = getResources().getDisplayMetrics().density;
        } catch (Exception ex) {
            AppLogger.logException(ex);
            return 0;
        }
        double scaleDensity = width / dens;
        double prc = (i / 375f) * 100.0;
        double percentageOfDensity = (scaleDensity * prc) / 100;
        return (int) (percentageOfDensity * dens);
    }

    public int getLastRequestId() {
        return this.lastRequestId;
    }

    public boolean isNumeric(String str) {
        // Needs at least one digit, so an empty string is false; Java's \d matches ASCII 0 to 9
        // only.
        return str.matches("\\d+");
    }

    public String toLocalNumber(String msisdn) {
        // Drops the first two characters of the normalized number and puts 0 in front, so a
        // normalized 959123456789 becomes 09123456789. An invalid number gives "".
        msisdn = AppUtils.validateAndNormalizeMsisdn(this, msisdn, false);
        if (!TextUtils.isEmpty(msisdn))
            return "0" + msisdn.substring(2);
        else return "";
    }

    @Override
    protected void onResume() {
        super.onResume();
        // active is set before the VPN check, so code reached from that check already sees the
        // screen as active.
        active = true;
        checkVpnState();
    }

    @Override
    protected void onPause() {
        // Cleared before super.onPause, so code running during the pause already sees the screen
        // as inactive.
        active = false;
        super.onPause();
    }

    /**
     * Builds CleverTap-style profile properties from stored preferences. It returns null when no
     * profile is stored or the profile JSON fails to parse. Gender maps F or M to Female or Male
     * and anything else to "". The birth date becomes epoch seconds prefixed with $D_. Language
     * "2" maps to Myanmar and anything else to English.
     */
    public HashMap getProfileData(boolean includeEmail) {
        try {
            HashMap params = new HashMap();
            String profiledata = SecurePrefs.getInstance(BaseActivity.this).getString("profileData");
            if (TextUtils.isEmpty(profiledata)) {
                return null;
            }
            JSONObject profileJSON = new JSONObject(profiledata);
            params.put("Name", SecurePrefs.getInstance(BaseActivity.this).getString("nickname"));

            if (!TextUtils.isEmpty(profileJSON.optString("dob")) && !"null".equalsIgnoreCase(profileJSON.optString("dob"))) {
                long millis = AppUtils.parseDateDashToMillis(profileJSON.optString("dob"));
                params.put("DOB", "$D_" + (millis / 1000L));
            }

            params.put("Gender", "F".equalsIgnoreCase(profileJSON.optString("gender_en")) ? "Female" : ("M".equalsIgnoreCase(profileJSON.optString("gender_en")) ? "Male" : ""));
            params.put("Alternate_number", AppUtils.optSafeString(profileJSON, "altno"));
            if (includeEmail)
                params.put("Email-ID", AppUtils.optSafeString(profileJSON, "emailid"));
            params.put("M-Pitesan", AppUtils.isMptProfileStatusZero(BaseActivity.this) ? "Yes" : "No");


            // Empty counters are stored as Integer 0 and present ones as Long, with the balance as
            // int. A value that fails to parse ends this block, which is logged, and skips the
            // fields after it; a bad voice_ct, for example, leaves SMS, Bonus and MainBalance
            // unset.
            try {
                String data_ct = SecurePrefs.getInstance(BaseActivity.this).getString("data_ct");
                String voice_ct = SecurePrefs.getInstance(BaseActivity.this).getString("voice_ct");
                String sms_ct = SecurePrefs.getInstance(BaseActivity.this).getString("sms_ct");
                String bonus_ct = SecurePrefs.getInstance(BaseActivity.this).getString("bonus_ct");
                String current_balance = SecurePrefs.getInstance(BaseActivity.this).getString("current_balance");
                if (TextUtils.isEmpty(data_ct)) {
                    params.put("Data", 0);
                } else {
                    params.put("Data", Long.parseLong(data_ct));
                }
                if (TextUtils.isEmpty(voice_ct)) {
                    params.put("Voice", 0);
                } else {
                    params.put("Voice", Long.parseLong(voice_ct));
                }
                if (TextUtils.isEmpty(sms_ct)) {
                    params.put("SMS", 0);
                } else {
                    params.put("SMS", Long.parseLong(sms_ct));
                }
                if (TextUtils.isEmpty(bonus_ct)) {
                    params.put("Bonus", 0);
                } else {
                    params.put("Bonus", Long.parseLong(bonus_ct));
                }
                if (TextUtils.isEmpty(bonus_ct)) {
                    params.put("Bonus", 0);
                } else {
                    params.put("Bonus", Long.parseLong(bonus_ct));
                }
                if (TextUtils.isEmpty(current_balance)) {
                    params.put("MainBalance", 0);
                } else {
                    params.put("MainBalance", Integer.parseInt(current_balance));
                }
            } catch (Exception ex) {
                AppLogger.logException(ex);
            }

            params.put("Address", profileJSON.optString("homeaddr"));
            params.put("Language", "2".equalsIgnoreCase(profileJSON.optString("lang")) ? "Myanmar" : "English");
            return params;
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
        return null;
    }

    /**
     * Sends ACTION_APPWIDGET_UPDATE to OornidooWidget with all of its current widget ids; when no
     * widgets are placed, the id array is empty.
     */
    public void updateWidgets() {
        try {
            Intent intent = new Intent(this, OornidooWidget.class);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            ComponentName componentName = new ComponentName(getApplication(), OornidooWidget.class);
            int[] ids = AppWidgetManager.getInstance(getApplication())
                    .getAppWidgetIds(componentName);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
            sendBroadcast(intent);
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    public void sendPushToken() {
        // The stored token is trimmed before the check, so a token of only spaces is not pushed;
        // the log line is written whether or not a token was sent.
        String token = SecurePrefs.getInstance(this).getString("pushtoken").trim();
        try {
            if (!TextUtils.isEmpty(token))
                getClevertap().pushFcmRegistrationId(token, true);
            AppLogger.logInfo("CT", "CT: " + token);
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    public void updateClevertapIdentity(String number) {
        try {
            // Falls back to the raw number when normalization returns empty, and prefixes + to the
            // same value for Phone, UserPhone and Identity.
            String msisdn = AppUtils.validateAndNormalizeMsisdn(this, number, false);
            msisdn = TextUtils.isEmpty(msisdn) ? number : msisdn;
            AppLogger.logInfo("Clevertap", "Clevertap user identity: " + msisdn);
            HashMap<String, Object> profileUpdate = new HashMap<String, Object>();
            profileUpdate.put("Phone", "+" + msisdn);
            profileUpdate.put("UserPhone", "+" + msisdn);
            profileUpdate.put("Identity", "+" + msisdn);
            getClevertap().pushProfile(profileUpdate);
            sendPushToken();
            // The update flag is stored only after the profile and token pushes return without an
            // exception, since any failure jumps to the catch first.
            SecurePrefs.getInstance(BaseActivity.this).putInt("clevertabuserupdate", 1);
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    public void showBannerFromJson(JSONObject promoObject, String catPage, boolean shouldRefresh, boolean canShowLoader, ActionCallback listener, boolean stopThread) {
        try {
            // A missing, empty or "0" bid means there is no banner to load, so nothing happens.
            if (TextUtils.isEmpty(promoObject.optString("bid")) || "0".equals(promoObject.optString("bid"))) {
                return;
            }
            int sectype = promoObject.optInt("sectype", 0);
            String secId = promoObject.optString("secid", "");
            BannerLoader loader = new BannerLoader(BaseActivity.this);
            // Section type 6 switches the loader to POST. The whole promo object is sent as
            // params, and the load always uses API id 143 with the caller's category page.
            loader.setUsePost(sectype == 6);
            loader.setListener(listener);
            loader.setPlacement(secId);
            loader.setParams(promoObject);
            loader.setBannerId(promoObject.optString("bid"));
            loader.setBannerPath(promoObject.optString("url"));
            loader.setBannerPath(promoObject.optString("url"));
            loader.load(143, catPage, shouldRefresh, canShowLoader, stopThread);
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }
}
