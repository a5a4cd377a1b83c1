/*
 * Drives a two-step phone sign-in screen. The user types a mobile number, the screen asks the
 * server to send a one-time code, and the six-digit code is then submitted for validation.
 * setOtpMode switches between the number-entry panel and the code-entry panel. Every server reply
 * comes back through onApiResponse keyed by request id: ids 5, 7, 10 and 11 go to the send handler
 * and id 6 goes to the validation handler. transactionId is shared state: a successful send reply
 * fills it, and verifyOtp and resendOtp read it later. After a successful validation,
 * saveUserProfile stores the returned flags and starts a profile fetch, whose callbacks
 * onProfileLoaded or onError choose the next screen.
 */
package com.pelnora.selfcare;

import app.core.AnalyticsEvents;
import app.core.ApiRequests;
import app.core.ApiUrls;
import app.core.AppStringsManager;
import app.core.ConnectivityHelper;
import app.core.DynamicAssetsWatcher;
import app.core.RequestManager;
import app.core.Rc4Codec;
import app.core.SecurePrefs;
import app.core.SignatureHelper;
import app.core.SmsCodeRetriever;
import app.core.UrlCacheManager;
import app.core.UserProfileManager;
import ApiCallbacks.ActionCallback;
import ApiCallbacks.ActionListener;
import ApiCallbacks.OtpFillListener;
import ApiCallbacks.ResponseListener;
import app.network.ApiRequest;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.FragmentManager;

import com.airbnb.lottie.LottieAnimationView;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.pelnora.selfcare.controls.DynamicCustomizedBanners;
import com.pelnora.selfcare.controls.otp.OtpView;
import com.pelnora.selfcare.dialogfragments.MessageMOADialog;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;
import com.pelnora.selfcare.utils.ImageLoader;

import java.util.Locale;
import java.util.Map;


import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Registration extends BaseActivity implements View.OnClickListener, ResponseListener, OtpFillListener, ActionListener, UserProfileManager.ProfileListener, ActionCallback {

    /**
     * mobileInputPanel is visible in number-entry mode and otpInputPanel in code-entry mode. The
     * back-press handler decides between leaving and stepping back by checking mobileInputPanel's
     * visibility.
     */
    private View otpInputPanel, mobileInputPanel;
    private LinearLayout savedNumberLayout, continueLayout;
    private EditText mobileNumberInput;
    private TextView messageText, lastNumberText, changeNumberText, resendTimerText, resendButton, submitButton, otpSubtitleText;
    /**
     * Normalized number written by sendOtp and encrypted again by verifyOtp. resendOtp normalizes
     * into a local of the same name, so this field keeps the value from the last sendOtp call.
     */
    private String mobileNumber = "";
    private String lastRequestedMobile = "";
    private SmsCodeRetriever otpHelper;
    /**
     * At most one countdown is kept. startResendTimer cancels the old one before replacing it, and
     * verifyOtp and onDestroy cancel it as well.
     */
    private CountDownTimer resendTimer;

    /**
     * Created lazily and only once by getDeviceHelper.
     */
    private ConnectivityHelper profileHelper = null;

    private OtpView otpView;

    private ImageView backButton, clearButton;
    /**
     * Time of the last accepted continue tap, used for the 500 ms debounce in onClick.
     */
    private long lastClickTime = 0;
    /**
     * Server transaction id from the last successful send reply; it is sent back with validate and
     * resend requests.
     */
    private String transactionId = "";

    private DynamicCustomizedBanners bannerView;
    private ShimmerFrameLayout loadingShimmer;
    private View bannerContainer;
    private LottieAnimationView otpAnimation, loginAnimation;

    private String savedLanguage = "";

    /**
     * Reads otpView rather than the passed field, and it is only attached to otpView. At exactly
     * six trimmed characters it marks submit active and clicks it, so verification starts without
     * a tap. Any other length greys submit, including the empty text set by setOtpMode.
     */
    private void addOtpTextWatcher(EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override
            public void afterTextChanged(android.text.Editable s) {
                try {
                    if (otpView.getText() != null && otpView.getText().toString().trim().length() == 6) {
                        if (submitButton != null) {
                            // Enable submit button
                            submitButton.setBackgroundResource(R.drawable.step_dot_active);
                            // Trigger OTP verification automatically
                            submitButton.callOnClick();
                        }
                    } else {
                        if (submitButton != null)
                            submitButton.setBackgroundResource(R.drawable.gray_circle_background);
                    }
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
            }
        });
    }


    /**
     * Wipes cached state before a new sign-in. A failure in clearing observers is logged so that
     * the URL cache clear still runs. The preference scan runs on a background thread and removes
     * every key that contains the fixed substring shown.
     */
    private void clearStaleCache() {
        try {
            DynamicAssetsWatcher.getInstance().clearObservers();
        } catch (Exception e) {
            AppLogger.logException(e);
        }

        UrlCacheManager.getInstance().clearCache(getApplicationContext());

        new Thread(() -> {
            try {
                SharedPreferences prefs = SecurePrefs.getInstance(Registration.this).getPreferences();
                if (prefs != null) {
                    for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
                        String key = entry.getKey();
                        if (key.contains("get2798"))
                            SecurePrefs.getInstance(Registration.this).remove(key);
                    }
                }
            } catch (Exception ex) {
                AppLogger.logException(ex);
            }
        }).start();
    }

    /** Screen diagonal in inches, from the display's size and density. */
    private double getScreenInches() {
        android.util.DisplayMetrics dm = getResources().getDisplayMetrics();
        // For example, 1080 by 2340 pixels at 400 dpi on both axes gives 2.7 by 5.85 inches, whose
        // hypotenuse is about 6.44. That is above 3.9, so onCreate takes the taller banner branch.
        return Math.hypot(dm.widthPixels / dm.xdpi, dm.heightPixels / dm.ydpi);
    }

    /**
     * Passes the activity as both context and listener. saveUserProfile supplies a reason of 0 or
     * 1, and a thrown exception is only logged, so the login flow carries on.
     */
    private void requestDeviceCheck(int reason) {
        try {
            ApiRequests.getInstance().logDeviceStatus(this, this, reason);
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    /**
     * Finishes this screen and opens the Pelnora activity with an empty screen id, forwarding any
     * pushdata extra from the launch intent. It is reached from the dialog callbacks for request
     * ids 105, 10 and 300.
     */
    private void openHome() {
        Intent intent = new Intent(this, Pelnora.class);
        intent.putExtra("screenid", "");
        intent.putExtra("showAnimation", false);
        intent.putExtra("pushdata", getIntent().getStringExtra("pushdata"));
        copyHeaderFlag(intent);
        finish();
        startActivity(intent);
    }

    /**
     * Only a status_code of "0" (compared as a string, ignoring case) counts as success. It stores
     * transid, switches to the code panel, starts the 30 second resend countdown and resets the
     * VPN dialog flag. Otherwise status_desc is shown; getString throws when that key is absent,
     * and the exception is caught and logged, so nothing is shown.
     */
    private void handleOtpSentResponse(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            if (jsonObject.optString("status_code").equalsIgnoreCase("0")) {
                transactionId = jsonObject.optString("transid");
                setOtpMode(false);
                startResendTimer();
                AppUtils.resetVpnDialogFlag();
            } else
                showSimpleMessage(R.drawable.error, jsonObject.getString("status_desc"));

        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * On code "0" the profile is saved and the method returns before any error message. Any other
     * code, whether 1012, 1009 or something else, takes the same path: clear the entered code,
     * show the wrong-code text and tint the line. A reply with no status_code skips that block but
     * still reaches the message and resend button below.
     */
    private void handleValidateOtpResponse(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            if (jsonObject.has("status_code")) {
                if (jsonObject.optString("status_code").trim().equalsIgnoreCase("0")) {
                    saveUserProfile(jsonObject);
                    return;
                } else {
                    if (jsonObject.optString("status_code").trim().equalsIgnoreCase("1012"))
                        otpView.setText("");
                    else if (jsonObject.optString("status_code").trim().equalsIgnoreCase("1009"))
                        otpView.setText("");
                    else
                        otpView.setText("");

                    messageText.setText(AppStringsManager.getInstance().getStringOrResource(this, "wrongotp", R.string.wrongotp));
                    otpView.setLineColor(ContextCompat.getColor(this, R.color.orangeline));
                }
            }
            showSimpleMessage(R.drawable.error, jsonObject.getString("status_desc"));
            // The resend button appears at once here because verifyOtp already cancelled the
            // countdown that normally reveals it.
            resendButton.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Stores the account flags from a successful validation reply and then starts the profile
     * fetch. The only early exit is the device-check branch, which finishes the screen before the
     * later preferences are written and before the profile is fetched.
     */
    private void saveUserProfile(JSONObject jsonObject) {
        SecurePrefs.getInstance(this).putString("b2busertype", jsonObject.optString("usertype"));
        SecurePrefs.getInstance(this).putString("showb2bicon", jsonObject.optString("showb2bicon"));
        SecurePrefs.getInstance(this).putString("applaunch", "y");
        SecurePrefs.getInstance(this).putString("is_pelnora_op", jsonObject.optString("is_pelnora_op"));
        SecurePrefs.getInstance(this).putString("oauth", jsonObject.optString("oauth"));
        // The checkdevice flag is removed before the check runs, so the check happens once per
        // flag set. An operator whose reply has chkdevice "Y" gets reason 1, a message and
        // finish(). Any other operator also gets reason 1, and a non-operator gets 0.
        if (SecurePrefs.getInstance(this).getString("checkdevice").equalsIgnoreCase("true")) {
            SecurePrefs.getInstance(this).remove("checkdevice");
            int flag = 0;
            if (AppUtils.isPelnoraOperator(this)) {
                if (jsonObject.optString("chkdevice").equalsIgnoreCase("Y")) {
                    requestDeviceCheck(1);
                    showSnackbar(AppStringsManager.getInstance().getStringOrResource(this, "tacbafard", R.string.tacbafard));
                    finish();
                    return;
                }
                flag = 1;
            }
            requestDeviceCheck(flag);
        }
        SecurePrefs.getInstance(this).putString("imipic", jsonObject.optString("imipic"));
        // Any value except "1", including a missing key, is stored as "0"; for example "2" becomes
        // "0".
        SecurePrefs.getInstance(this).putString("directoryservice", jsonObject.optString("directoryservice").equalsIgnoreCase("1") ? "1" : "0");
        SecurePrefs.getInstance(this).putString("marketinginformation", jsonObject.optString("marketinginformation").equalsIgnoreCase("1") ? "1" : "0");
        // The server's crm_language only fills the setting when none is saved, so a language the
        // user chose earlier is kept.
        if (SecurePrefs.getInstance(this).getString("language").trim().length() == 0)
            SecurePrefs.getInstance(this).putString("language", jsonObject.optString("crm_language"));

        SecurePrefs.getInstance(this).putBoolean("viaheader", false);
        // The listener is added before the fetch, so the result reaches onProfileLoaded or
        // onError. Both of those remove the listener again and decide the navigation.
        UserProfileManager.getInstance().addListener(this).fetchProfile(this, 1, true);

        updateWidgets();
        // The number is stored as typed, not normalized, under both mm and lastmm. onCreate reads
        // lastmm on the next launch to offer the saved number.
        if (!TextUtils.isEmpty(mobileNumberInput.getText().toString())) {
            String mobileNumber = mobileNumberInput.getText().toString();
            SecurePrefs.getInstance(this).putString("mm", mobileNumber);
            SecurePrefs.getInstance(this).putString("lastmm", mobileNumber);
            updateClevertapIdentity(mobileNumber);
        }
    }

    /**
     * transactionId is cleared first, so a failed send does not leave an older id for verifyOtp to
     * reuse. The SMS reader is registered for a six-digit code before the request goes out.
     */
    private void sendOtp(int requestId) {
        try {
            transactionId = "";
            messageText.setText(AppStringsManager.getInstance().getStringOrResource(this, "enterotp", R.string.enterotp));
            otpView.setLineColor(ContextCompat.getColor(this, R.color.blue_circle));
            otpHelper.register(6);
            // A single timestamp string feeds both the codec key, through oddChars, and the
            // request's user id set below. Both come from the same moment.
            String timeStr = System.currentTimeMillis() + "";
            SignatureHelper crypto = new SignatureHelper();
            String encPass = crypto.oddChars(timeStr);
            Rc4Codec codec = new Rc4Codec(encPass);
            mobileNumber = AppUtils.normalizeMsisdnShort(this, mobileNumberInput.getText().toString(), true);
            AppLogger.logInfo("ENC", "OTP: Actual: " + timeStr + ", entered: " + mobileNumberInput.getText().toString() + ", mobno after format: " + mobileNumber);
            // If normalization yields an empty string, no request is sent, the panel stays on
            // number entry and no error is shown.
            if (!TextUtils.isEmpty(mobileNumber)) {
                String lang = SecurePrefs.getInstance(this).getString("language").trim();
                // With no saved language the request uses "1".
                if (lang.length() == 0)
                    lang = "1";

                // Only the mobile value is encrypted; lang, channel and otptype are sent as plain
                // strings in this fixed key order.
                String requestString = "{" + "\"lang\": " + "\"" + lang + "\"," + "\"channel\": " + "\"" + "odp" + "\"," + "\"otptype\":" + "\"" + "ECAREOTP" + "\"," + "\"mobile\":" + "\"" + codec.encrypt(mobileNumber) + "\"" + "}";
                ApiRequest apiRequest = new ApiRequest(this, this);
                apiRequest.setUserId(Long.parseLong(timeStr));
                apiRequest.sendRequest(requestId, "sendotp", requestString);
                lastRequestedMobile = mobileNumber;
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * The countdown is cancelled and its text hidden before the length check, so even an empty or
     * short entry stops the countdown.
     */
    private void verifyOtp() {
        AppUtils.hideKeyboard(this, otpView);
        try {
            if (resendTimer != null)
                resendTimer.cancel();
            resendTimerText.setVisibility(View.GONE);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        String otp = otpView.getText().toString().trim();
        // An empty code and a short code get different messages; for example "12345" has length 5
        // and shows the peavo text. Six or more characters go on to the request.
        if (otp.length() == 0)
            showSnackbar(AppStringsManager.getInstance().getStringOrResource(this, "peo", R.string.peo));
        else if (otp.length() < 6)
            showSnackbar(AppStringsManager.getInstance().getStringOrResource(this, "peavo", R.string.peavo));
        else {
            try {
                String timeStr = System.currentTimeMillis() + "";
                SignatureHelper crypto = new SignatureHelper();
                String encPass = crypto.oddChars(timeStr);
                AppLogger.logInfo("ENC", "ENC: Actual: " + timeStr + ", PWD: " + encPass);
                Rc4Codec codec = new Rc4Codec(encPass);
                String rcode = SecurePrefs.getInstance(this).getString("referrerUid");
                String lang = SecurePrefs.getInstance(this).getString("language").trim();
                if (lang.length() == 0)
                    lang = "1";

                // Mobile and code are both encrypted with this request's codec. The mobile value
                // is the field saved by the last sendOtp, not the text currently in the input.
                JSONObject json = new JSONObject();
                json.put("lang", lang);
                json.put("channel", "odp");
                json.put("transid", transactionId);
                json.put("otptype", "ECAREOTP");
                json.put("mobile", codec.encrypt(mobileNumber));
                json.put("otp", codec.encrypt(otp));

                // The referrer code from preferences is added as is, without encryption.
                json.put("rcode", rcode);

                ApiRequest apiRequest = new ApiRequest(this, this);
                apiRequest.setUserId(Long.parseLong(timeStr));
                // Request id 6 is what onApiResponse routes to handleValidateOtpResponse.
                apiRequest.sendRequest(6, "validateotp", json.toString());
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
    }

    /**
     * The resend request carries only lang, channel and transid. The normalized number is used
     * only to decide whether to send at all and whether to register the SMS reader again.
     */
    private void resendOtp(int requestId) {
        try {
            messageText.setText(AppStringsManager.getInstance().getStringOrResource(this, "enterotp", R.string.enterotp));
            otpView.setLineColor(ContextCompat.getColor(this, R.color.blue_circle));

            String timeStr = System.currentTimeMillis() + "";

            SignatureHelper crypto = new SignatureHelper();
            String encPass = crypto.oddChars(timeStr);
            AppLogger.logInfo("ENC", "ENC: Actual: " + timeStr + ", PWD: " + encPass);
            String mobileNumber = AppUtils.normalizeMsisdnShort(this, mobileNumberInput.getText().toString(), true);
            if (!TextUtils.isEmpty(mobileNumber)) {
                otpHelper.register(6);
                String lang = SecurePrefs.getInstance(this).getString("language").trim();
                if (lang.length() == 0) lang = "1";

                JSONObject json = new JSONObject();
                json.put("lang", lang);
                json.put("channel", "odp");
                json.put("transid", transactionId);
                ApiRequest apiRequest = new ApiRequest(this, this);
                apiRequest.setUserId(Long.parseLong(timeStr));
                // The reply comes back under the caller's id (7 from onClick).
                // handleOtpSentResponse then stores the new transid and restarts the countdown.
                apiRequest.sendRequest(requestId, "resendotp",
                        json.toString());
                lastRequestedMobile = mobileNumber;
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Relaunches this activity's own intent with CLEAR_TOP and NEW_TASK, then clears the request
     * cache and checks for a refresh against the saved allpromobannertime value. It runs after a
     * language switch.
     */
    private void restartApp() {
        Intent i = getIntent();
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
        RequestManager.getInstance().clearCache();
        RequestManager.getInstance().checkRefresh(getApplicationContext(),
                SecurePrefs.getInstance(this).getString("allpromobannertime"));
    }

    /**
     * Passing true shows the number-entry panel; passing false shows the code panel.
     */
    private void setOtpMode(boolean mode) {
        if (mode) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            mobileInputPanel.setVisibility(View.VISIBLE);
            otpInputPanel.setVisibility(View.GONE);
            ImageLoader.setAppLogo(false, loginAnimation, this);
        } else {
            // Code mode keeps the window from resizing, focuses the code field and clears it. The
            // watcher then greys submit. The subtitle shows the number as typed, and an "OTP" page
            // view is logged.
            ImageLoader.setAppLogo(true, otpAnimation, this);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            showKeyboard(otpView);
            otpView.setText("");
            otpSubtitleText.setText(AppStringsManager.getInstance().getFormattedString(this, "sst", R.string.sst, mobileNumberInput.getText().toString()));
            mobileInputPanel.setVisibility(View.GONE);
            otpInputPanel.setVisibility(View.VISIBLE);
            AnalyticsEvents.getInstance().sendPageview(this, "OTP");
        }
    }

    // Counts down 30 seconds before the resend button is shown again
    private void startResendTimer() {
        if (resendTimer != null)
            resendTimer.cancel();
        // Runs for 30000 ms with one tick per 1000 ms. Each tick hides resend and shows the whole
        // seconds left; for example 29500 ms left shows "29s" through integer division. onFinish
        // swaps the two views back.
        resendTimer = new CountDownTimer(30000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                try {
                    resendTimerText.setVisibility(View.VISIBLE);
                    resendButton.setVisibility(View.GONE);
                    resendTimerText.setText(String.format(Locale.US, "%ds", millisUntilFinished / 1000));
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
            }

            @Override
            public void onFinish() {
                try {
                    resendTimerText.setVisibility(View.GONE);
                    resendButton.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
            }
        }.start();
    }

    /**
     * The reply body arrives as tag and is read through toString. Ids not listed here are ignored,
     * and a null tag throws an exception that is caught and logged.
     */
    @Override
    public void onApiResponse(int requestId, Object tag, boolean cacheData, Object source) {
        try {
            switch (requestId) {
                case 5:
                case 7:
                case 10:
                case 11:
                    handleOtpSentResponse(tag.toString());
                    break;
                case 6:
                    handleValidateOtpResponse(tag.toString());
                    break;
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }


    /**
     * Does nothing when success is false. Operators go to UserProfile when no MOA profile is
     * available and to Pelnora otherwise. Non-operators always go to Pelnora, with screen id
     * "1004" or "336" depending on the profile status check.
     */
    public void navigateAfterLogin(boolean success) {
        if (success) {
            Intent intent;
            String screenId = "";
            if (AppUtils.isPelnoraOperator(this)) {
                if (!AppUtils.isMoaProfileAvailable(this))
                    intent = new Intent(this, UserProfile.class);
                else
                    intent = new Intent(this, Pelnora.class);
            } else {
                if (AppUtils.isMptProfileStatusZero(this)) {
                    intent = new Intent(this, Pelnora.class);
                    screenId = "1004";
                } else {
                    intent = new Intent(this, Pelnora.class);
                    screenId = "336";
                }
            }
            intent.putExtra("screenid", screenId);
            intent.putExtra("showAnimation", false);
            intent.putExtra("pushdata", getIntent().getStringExtra("pushdata"));
            // NEW_TASK together with CLEAR_TASK removes the existing task's activities, so back
            // cannot return to this login screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            copyHeaderFlag(intent);
            finish();
            startActivity(intent);
        }
    }


    /**
     * Opens the Pelnora activity with screen id "1000". Its data extra holds the url and page
     * options built with the app name. This screen is not finished, so back returns here; only a
     * JSONException is caught.
     */
    public void openWebPage(String url) {
        try {
            Intent pageIntent = new Intent(this, Pelnora.class);
            pageIntent.putExtra("screenid", "1000");
            pageIntent.putExtra("showAnimation", false);
            JSONObject json = new JSONObject();
            json.put("url", url);
            JSONObject blankPage = AppUtils.buildPageOptions(getString(R.string.app_name), false, true, false, false, null);
            json.put("blankpage", blankPage);
            pageIntent.putExtra("data", json.toString());
            copyHeaderFlag(pageIntent);
            startActivity(pageIntent);
        } catch (JSONException e) {
            AppLogger.logException(e);
        }
    }

    /**
     * The listener is removed first so later profile events do not repeat navigation. Error code
     * -1000 wipes the stored oauth value and returns to number entry with the message. Every other
     * code still navigates as if the fetch succeeded.
     */
    @Override
    public void onError(String message, int errorCode) {
        UserProfileManager.getInstance().removeListener(this);

        if (errorCode == -1000) {
            SecurePrefs.getInstance(this).putString("oauth", "");
            showSnackbar(message);
            setOtpMode(true);
        } else
            navigateAfterLogin(true);
    }

    /**
     * Done on the code field clicks submit, and Done on the mobile field clicks continue. The
     * listener returns true for every action, so the keyboard's default handling is consumed even
     * for other actions.
     */
    public void setEnterKeyActions(EditText editText) {
        editText.setOnEditorActionListener((v, actionId, event) -> {
            if ((actionId == EditorInfo.IME_ACTION_DONE) && (editText.getId() == R.id.otpView)) {
                submitButton.callOnClick();
            } else if ((actionId == EditorInfo.IME_ACTION_DONE) && (editText.getId() == R.id.mobile_et)) {
                continueLayout.callOnClick();
            }
            return true;
        });
    }


    /**
     * A null or empty message is stored as "". enableRedirect is stored under the showClose key.
     * Button results reach the listener, which here is this activity through onEvent or
     * onStatusEvent with the given request code.
     */
    public void showMessageDialog(int imageResId, String title, String message, int requestCode,
                                  String positiveText, String negativeText, ActionListener listener, Object data, boolean enableRedirect) {
        try {
            Bundle args = new Bundle();
            args.putInt("drawableId", imageResId);
            args.putString("title", title);
            args.putString("message", TextUtils.isEmpty(message) ? "" : message);
            args.putInt("requestId", requestCode);
            args.putString("positiveBut", positiveText);
            args.putString("negativeBut", negativeText);
            args.putBoolean("showClose", enableRedirect);
            MessageMOADialog dialog = MessageMOADialog.newInstance(args);
            dialog.setCallback(listener);
            dialog.setLayoutId(R.layout.message_dialog);
            dialog.setData(data);
            FragmentManager manager = getSupportFragmentManager();
            dialog.show(manager, "dialog");
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Uses the tnc_en URL unless getLanguage() returns "2", in which case it uses tnc_mm.
     */
    public void openTermsAndConditions(String sourceTag) {
        String tncUrl = ApiUrls.getInstance().getUrl("tnc_en");
        if ("2".equalsIgnoreCase(getLanguage()))
            tncUrl = ApiUrls.getInstance().getUrl("tnc_mm");

        openWebPage(tncUrl);
    }

    @Override
    public void showKeyboard(EditText editText) {
        try {
            // Focus is requested before the forced keyboard toggle so the keyboard attaches to
            // this field.
            editText.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    @Override
    public void onEvent(int requestId, Object data) {
        // Request 10009 comes from the language dialog. This path changes language only when the
        // current code is not "1". It stores the opposite of the saved value: a saved "2" becomes
        // "1", and a saved "1" becomes "2".
        if (requestId == 10009) {
            String language = SecurePrefs.getInstance(this).getString("language");
            if (!"1".equalsIgnoreCase(AppUtils.getLanguageCode(this))) {
                AppUtils.toggleLanguage(this);
                SecurePrefs.getInstance(this).putString("language", language.equalsIgnoreCase("1") ? "2" : "1");
                restartApp();
            }
        }

        // 10009 matches neither 105 nor 10, so a language switch never also opens the home screen.
        if (requestId == 105) {
            openHome();
        } else if (requestId == 10) {
            openHome();
        }
    }

    @Override
    public void onStatusEvent(int requestCode, Object data) {
        // Unlike onEvent, this path always stores "2" when it switches, whatever value was saved
        // before.
        if (requestCode == 10009) {
            String language = SecurePrefs.getInstance(this).getString("language");
            if (!"2".equalsIgnoreCase(AppUtils.getLanguageCode(this))) {
                AppUtils.toggleLanguage(this);
                SecurePrefs.getInstance(this).putString("language", "2");
                restartApp();
            }
        } else if (requestCode == 105) {
            openHome();
        } else if (requestCode == 300) {
            openHome();
        }
    }



    // 🟢 Handles banner data load
    @Override
    public void onDataLoaded(Object data, int type, boolean status, String msg, Object categories, Object extra) {
        // The data is cast straight to a JSONArray. An empty array leaves the shimmer showing and
        // the banner container as it was.
        JSONArray jsonArray = (JSONArray) data;
        AppLogger.logInfo("RegistrationActivity", "Splash Banners:jsonArray:count: " + jsonArray + ", count: " + jsonArray.length());
        if (jsonArray.length() > 0) {
            loadingShimmer.setVisibility(View.GONE);
            bannerContainer.setVisibility(View.VISIBLE);
            bannerView.setItems(jsonArray);
            // Scrolling is decided 200 ms later on the main looper, after setItems. More than one
            // item starts auto-scroll, and exactly one item stops it.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (jsonArray.length() > 1)
                        bannerView.startAutoScroll();
                    else
                        bannerView.stopAutoScroll();
                }
            }, 200);
        }
    }

    @Override
    public void onProfileLoaded(JSONObject jsonObject) {
        AppLogger.logInfo("RegistrationActivity", "onUpdateProfile Registration Activity: " + jsonObject);
        AppLogger.logInfo("RegistrationActivity", "onUpdateProfile Registration Activity MPT Status: " + SecurePrefs.getInstance(Registration.this).getString("mpt_profile_status") + ", IS_PELNORA_OP: " + SecurePrefs.getInstance(Registration.this).getString("is_pelnora_op"));
        // The listener is removed before navigating so later profile updates do not trigger
        // another screen change.
        UserProfileManager.getInstance().removeListener(Registration.this);
        navigateAfterLogin(true);
    }

    @Override
    public ConnectivityHelper getDeviceHelper() {
        // The first call creates and initializes the helper; every later call returns that same
        // instance.
        if (profileHelper == null) {
            profileHelper = new ConnectivityHelper();
            profileHelper.init(this);
        }
        return profileHelper;
    }

    @Override
    public void onOtpReceived(String otp) {
        // Setting the text fires the code watcher, which submits automatically when the code has
        // six characters. The selection is posted so it runs after the text is applied, and the
        // length check keeps the cursor from being placed past the end of the text.
        if (!TextUtils.isEmpty(otp)) {
            otpView.setText(otp);
            otpView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (otp.length() > 0 && otp.length() <= otpView.getText().length()) {
                            otpView.setSelection(otp.length());
                        }
                    } catch (Exception ex) {
                        AppLogger.logException(ex);
                    }
                }
            });
        }
    }

    @Override
    public String toLocalNumber(String mobile) {
        // Normalizes without the flag that sendOtp uses. A non-empty result has its first two
        // characters replaced by "0"; for example "991234567" becomes "01234567". An empty result
        // returns "".
        String str = AppUtils.normalizeMsisdnShort(this, mobile, false);
        if (!TextUtils.isEmpty(str))
            return "0" + str.substring(2);
        return "";
    }

    @Override
    public void onClick(View view) {
        try {
            // Hides the keyboard before every click, including the code field click, which then
            // shows it again through showKeyboard.
            AppUtils.hideKeyboard(this, otpView);
            switch (view.getId()) {
                case R.id.login_btn_layout:
                    // Taps within 500 ms of the last accepted one are ignored. For example, taps
                    // at 1000 and 1300 ms send only one request, and the second tap does not move
                    // lastClickTime.
                    if ((System.currentTimeMillis() - lastClickTime) < 500)
                        return;

                    lastClickTime = System.currentTimeMillis();
                    sendOtp(5);
                    break;

                case R.id.tv_submit:
                    verifyOtp();
                    break;

                case R.id.resend_button:
                    resendOtp(7);
                    break;

                case R.id.back_image:
                    setOtpMode(true);
                    break;

                case R.id.tv_change_btn_red:
                    // Loads the saved lastmm number into the field with the cursor at its end,
                    // shows clear and continue, and hides the saved-number row.
                    String lastmm = SecurePrefs.getInstance(this).getString("lastmm");
                    mobileNumberInput.setText(lastmm);
                    mobileNumberInput.setSelection(lastmm.length());
                    clearButton.setVisibility(View.VISIBLE);
                    continueLayout.setVisibility(View.VISIBLE);
                    savedNumberLayout.setVisibility(View.GONE);
                    break;

                case R.id.clear_image:
                    // Resets the field to the fixed prefix "09" rather than to empty, with the
                    // cursor after it.
                    mobileNumberInput.setText("09");
                    mobileNumberInput.setSelection(mobileNumberInput.getText().toString().length());
                    break;

                case R.id.tvLink:
                    openTermsAndConditions("banner-clicks-tnc");
                    break;

                case R.id.tv_changelang:
                    String title = AppStringsManager.getInstance().getStringOrResource(this, "changelanguage", R.string.changelanguage);
                    String msg = AppStringsManager.getInstance().getStringOrResource(this, "psylfmoa", R.string.psylfmoa);
                    String lang1 = AppStringsManager.getInstance().getStringOrResource(this, "english", R.string.english);
                    String lang2 = AppStringsManager.getInstance().getStringOrResource(this, "Myanmar", R.string.Myanmar);
                    // Request code 10009 is what onEvent and onStatusEvent check to switch
                    // language; this activity is the dialog listener.
                    showMessageDialog(R.drawable.choose_language, title, msg, 10009, lang1, lang2, this, null, true);
                    break;

                case R.id.otpView:
                    showKeyboard(otpView);
                    break;
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // All setup runs in one try block; an exception is logged and the rest of setup after it
        // is skipped.
        try {
            super.onCreate(savedInstanceState);
            AppLogger.logInfo("RegistrationActivity", "RegistrationActivity onCreate called");
            setContentView(R.layout.activity_registration);
            // Resets the viaheader flag and the launch_popup value before any views are bound.
            SecurePrefs.getInstance(this).putBoolean("viaheader", false);
            SecurePrefs.getInstance(this).putString("launch_popup", "false");
            mobileInputPanel = findViewById(R.id.mobile_rlayout);
            otpInputPanel = findViewById(R.id.otp_rlayout);
            messageText = findViewById(R.id.txtMessage);
            lastNumberText = findViewById(R.id.tv_number);
            savedNumberLayout = findViewById(R.id.saved_number_exist_lLayout);
            continueLayout = findViewById(R.id.login_btn_layout);
            changeNumberText = findViewById(R.id.tv_change_btn_red);
            changeNumberText.setOnClickListener(this);
            clearButton = findViewById(R.id.clear_image);
            clearButton.setOnClickListener(this);
            TextView tncText = findViewById(R.id.tvLink);
            tncText.setOnClickListener(this);
            ImageView changeLanguage = findViewById(R.id.tv_changelang);
            changeLanguage.setOnClickListener(this);
            loginAnimation = findViewById(R.id.login_animation);
            otpAnimation = findViewById(R.id.otp_animation);
            otpView = findViewById(R.id.otpView);
            otpView.setOnClickListener(this);
            resendTimerText = findViewById(R.id.tv_resendotp_time);
            backButton = findViewById(R.id.back_image);
            backButton.setOnClickListener(this);
            submitButton = findViewById(R.id.tv_submit);
            resendButton = findViewById(R.id.resend_button);
            mobileNumberInput = findViewById(R.id.mobile_et);
            otpSubtitleText = findViewById(R.id.mobile_tv);

            loadingShimmer = findViewById(R.id.shimmerViewContainer);
            // Input is capped at 14 characters. The digit filter returns null to keep an edit and
            // "" to drop the whole inserted chunk, so pasting "09 123" is rejected entirely rather
            // than stripped to digits.
            mobileNumberInput.setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(14),
                    // ✅ Numeric-only filter
                    new InputFilter() {
                        @Override
                        public CharSequence filter(CharSequence source, int start, int end,
                                                   Spanned dest, int dstart, int dend) {
                            if (source == null || source.toString().matches("[0-9]*")) {
                                return null; // Accept digits
                            }
                            return ""; // ❌ Reject non-numeric
                        }

                    }
            });

            // The terms text is an HTML string rendered through HtmlCompat in legacy mode.
            SpannableString linkSpan = new SpannableString(HtmlCompat.fromHtml(AppStringsManager.getInstance().getStringOrResource(this, "bcnyatc", R.string.bcnyatc), HtmlCompat.FROM_HTML_MODE_LEGACY));
            tncText.setText(linkSpan);
            continueLayout.setOnClickListener(this);
            submitButton.setOnClickListener(this);
            resendButton.setOnClickListener(this);

            bannerContainer = findViewById(R.id.container_layout);
            bannerView = findViewById(R.id.mini_marketplace_banners);
            bannerView.setActivity(this);
            // Screens above 3.9 inches get containers scaled from 410, and smaller screens get
            // 318. Each banner item is always scaled from 286 by 262.
            if (getScreenInches() > 3.9) {
                bannerContainer.getLayoutParams().height = scaleToScreen(410);
                bannerView.getLayoutParams().height = scaleToScreen(410);
            } else {
                bannerContainer.getLayoutParams().height = scaleToScreen(318);
                bannerView.getLayoutParams().height = scaleToScreen(318);
            }
            bannerView.setMHeight(scaleToScreen(286));
            bannerView.setMWidth(scaleToScreen(262));
            addOtpTextWatcher(otpView);
            setEnterKeyActions(mobileNumberInput);
            setEnterKeyActions(otpView);
            // The screen starts in number-entry mode with submit greyed until six code characters
            // are entered.
            setOtpMode(true);
            AnalyticsEvents.getInstance().sendPageview(this, "Login");
            submitButton.setBackgroundResource(R.drawable.gray_circle_background);

            String savedMobile = SecurePrefs.getInstance(this).getString("lastmm");
            // The watcher depends on whether a number was saved. With one, the saved-number row
            // stays visible at every length and each edit clears transactionId. Without one, the
            // row stays hidden and transactionId is untouched.
            if (!TextUtils.isEmpty(savedMobile)) {
                lastNumberText.setText(" " + savedMobile + ".");
                savedNumberLayout.setVisibility(View.VISIBLE);
                mobileNumberInput.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // The clear button appears from 8 characters; for example "0912345" has 7
                        // and keeps it hidden.
                        if (s.toString().length() >= 8) {
                            clearButton.setVisibility(View.VISIBLE);
                            savedNumberLayout.setVisibility(View.VISIBLE);
                        } else {
                            clearButton.setVisibility(View.GONE);
                            savedNumberLayout.setVisibility(View.VISIBLE);
                        }
                        String mobile = AppUtils.normalizeMsisdnShort(Registration.this, mobileNumberInput.getText().toString(), false);
                        transactionId = "";
                        // Continue is shown only when the text normalizes to a non-empty number.
                        if (TextUtils.isEmpty(mobile))
                            continueLayout.setVisibility(View.GONE);
                        else
                            continueLayout.setVisibility(View.VISIBLE);
                    }
                });
            } else {
                savedNumberLayout.setVisibility(View.GONE);
                clearButton.setVisibility(View.GONE);
                mobileNumberInput.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (s.toString().length() >= 8) {
                            clearButton.setVisibility(View.VISIBLE);
                            savedNumberLayout.setVisibility(View.GONE);
                        } else {
                            clearButton.setVisibility(View.GONE);
                            savedNumberLayout.setVisibility(View.GONE);
                        }
                        String mobile = AppUtils.normalizeMsisdnShort(Registration.this, mobileNumberInput.getText().toString(), false);
                        if (TextUtils.isEmpty(mobile))
                            continueLayout.setVisibility(View.GONE);
                        else
                            continueLayout.setVisibility(View.VISIBLE);
                    }
                });
            }

            // The three stored selection values are removed and cached data is cleared before
            // banners are requested.
            SecurePrefs.getInstance(this).remove("dataselval");
            SecurePrefs.getInstance(this).remove("offnetselval");
            SecurePrefs.getInstance(this).remove("onnetselval");
            clearStaleCache();

            // The SMS reader is created here, registered by each send or resend, and unregistered
            // in onDestroy.
            otpHelper = new SmsCodeRetriever(this, this);
            // This activity is passed as the listener, and banner arrays come back through
            // onDataLoaded or onDataError.
            showBanner(1, 124, null, this, true, true, false);

            savedLanguage = SecurePrefs.getInstance(this).getString("language");

            getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    AppLogger.logInfo("Base", "Pelnora Registration: Check onBackPressed: " + this + " LAUNCH CHECK");
                    try {
                        // On the number-entry panel, back closes every activity in this task
                        // through finishAffinity. On the code panel, it clicks the back arrow,
                        // which returns to number entry.
                        if (mobileInputPanel != null && mobileInputPanel.getVisibility() == View.VISIBLE) {
                            finishAffinity();
                        } else
                            backButton.callOnClick();
                    } catch (Exception ee) {
                        AppLogger.logException(ee);
                    }
                }
            });
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    protected void onDestroy() {
        // The profile listener is removed outside the try block, so it is removed even if
        // unregistering or cancelling throws.
        super.onDestroy();
        try {
            AppLogger.logInfo("Base", "Registration: onDestroy: " + this + " LAUNCH CHECK");
            if (otpHelper != null) otpHelper.unregister();
            if (resendTimer != null) resendTimer.cancel();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        UserProfileManager.getInstance().removeListener(Registration.this);
    }

    @Override
    public void onPause() {
        super.onPause();
        AppLogger.logInfo("Base", "Registration: onPause: " + this + " LAUNCH CHECK");
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppLogger.logInfo("RegistrationActivity", "Registration: onResume  LAUNCH CHECK");
    }

    @Override
    public void onDataError(String msg, int error, JSONObject groupedData) {
        // Only logs the message; the shimmer placeholder keeps showing.
        AppLogger.logInfo("RegistrationActivity", "Splash Banners: " + msg);
    }

    @Override
    public void onError2(int requestId, String message) {
        // Every id except -1000 shows the message; ids 5, 6, 10 and 11, id 12 and the default case
        // all behave the same. Id -1000 returns to number entry without a message. The "" +
        // message concatenation shows a null message as "null".
        switch (requestId) {
            case 5:
            case 6:
            case 10:
            case 11:
                showSnackbar("" + message);
                break;

            case 12:
                showSnackbar("" + message);
                break;

            case -1000:
                setOtpMode(true);
                break;

            default:
                showSnackbar("" + message);
                break;
        }
    }
}
