/*
 * Drives a top-up screen with three modes picked by radio buttons: a voucher PIN, the mpitesen
 * mode confirmed with a PIN dialog, and card payment through a web gateway. When the view is
 * created it requests denominations and tab settings under request code 1. That response decides
 * which modes are visible and which amount buttons are drawn. User actions pass through
 * confirmation dialogs whose ids come back in onEvent, which sends the matching request. Every
 * response returns through onApiResponse keyed by request code: 2 own-number voucher, 6
 * other-number voucher, 3 gateway start, 4 transaction status, 5 mpitesen recharge. The target
 * number, last response and pending dialog parameters stay in fields between these steps, so each
 * step relies on an earlier one having set them.
 */
package com.pelnora.selfcare.rfgaemtns.topupbuypack;

import app.adapters.ContactAdapter2;

import app.adapters.ImageListAdapter2;

import app.network.ApiRequest;

import ApiCallbacks.ActionCallback;
import ApiCallbacks.ActionListener;
import ApiCallbacks.BackPressListener;
import callbacks.OcrCallback;
import ApiCallbacks.ResponseListener;

import app.core.AnalyticsLogger;
import app.core.ApiRequests;
import app.core.AppStringsManager;
import app.core.HeaderMap;
import app.core.LocationTracker;
import app.core.PackActivationHandler;
import app.core.Rc4Codec;
import app.core.SecurePrefs;
import app.core.SignatureHelper;
import app.core.ImageLoader;

import models.ContactInfo;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.CustomTextView;
import com.pelnora.selfcare.controls.FlowLayout;
import com.pelnora.selfcare.dialogfragments.MPitesanTopupDialog;
import com.pelnora.selfcare.rfgaemtns.Parent;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopUpNative extends Parent implements ResponseListener, View.OnClickListener, ActionListener, RadioGroup.OnCheckedChangeListener, BackPressListener, OcrCallback, ActionCallback {
    /**
     * Local broadcast receiver registered in registerReceivers. A "selfscan" broadcast carries a
     * scanned voucher code in "content", which is sent as a "QRCode" top-up to the own number or
     * to selectedMobile. A "userb" broadcast resets the number field to the activity's MSISDN.
     * Other actions in the filter fall through with no effect, and any exception is logged rather
     * than thrown back to the broadcast dispatcher.
     */
    private final transient BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (context == null || intent == null || intent.getAction() == null)
                    return;

                if (intent.getAction().equalsIgnoreCase("com.pelnora.selfcare.selfscan")) {
                    // The target comes from selectedMobile, which the scan click normalised and
                    // stored before launching the scanner.
                    if (TopUpNative.this.isMyNumber(TopUpNative.this.selectedMobile))
                        TopUpNative.this.sendMyNumberTopUp(intent.getStringExtra("content"), "QRCode");
                    else
                        TopUpNative.this.sendOtherNumberTopUp(intent.getStringExtra("content"), "QRCode");
                } else if (intent.getAction().equalsIgnoreCase("com.pelnora.selfcare.userb")) {
                    // The caret is moved to the end so further typing appends to the restored
                    // number.
                    TopUpNative.this.mobileInput.setText(TopUpNative.this.activity.getMsisdn());
                    TopUpNative.this.mobileInput.setSelection(TopUpNative.this.mobileInput.getText().toString().length());
                }
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
    };

    /**
     * Main-looper handler, so the delayed reformatting in formatAmountDelayed runs on the UI
     * thread, where the EditText may be changed.
     */
    private final transient Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Entry label taken from the "source" argument. The value "subaccount" hides the history and
     * support links and shows a titled toolbar; the label is also logged as a page event in
     * onResume.
     */
    public String source = "";

    /**
     * Settings of the mpitesen tab (enable, name, minvalue, maxvalue), parsed by loadConfigs; it
     * stays null until the config response arrives.
     */
    transient JSONObject mpitesenConfig = null;

    /**
     * Settings of the card tab, with the same keys and lifecycle as mpitesenConfig.
     */
    transient JSONObject creditDebitConfig = null;

    /**
     * Settings of the voucher tab; only its enable and name are read, in applyTabVisibility.
     */
    transient JSONObject voucherConfig = null;

    /**
     * Whole config response. It starts as an empty object, so the null checks in the range methods
     * pass before the response arrives, and the limits then fall back to 0 to 0.
     */
    private transient JSONObject topUpMeta = new JSONObject();

    /**
     * Amount buttons for the mpitesen mode, replaced from the config response; optJSONArray yields
     * null for a missing key, and renderOfferButtons then draws nothing.
     */
    private transient JSONArray mpitesenOffers = new JSONArray();

    /**
     * Amount buttons for the card mode, filled the same way as mpitesenOffers.
     */
    private transient JSONArray creditDebitOffers = new JSONArray();

    /**
     * Sub-account entries parsed from the "subaccounts" argument; they feed the number suggestions
     * and the issubacc flag sent with requests.
     */
    private transient JSONArray subAccounts;
    /**
     * Target number of the current operation. It is set from the "mobileNo" argument and
     * overwritten with the normalised field value when a voucher, scan or mpitesen action starts.
     */
    private String selectedMobile = "";
    /**
     * Tab settings keyed by each tab's "type" value, as built by parseTabs.
     */
    private HeaderMap tabsMap = new HeaderMap();
    /**
     * Most recent top-up or status response. Event 1001 from the error dialog hands it back to
     * updateVipData.
     */
    private transient JSONObject lastResponse;
    private transient AutoCompleteTextView mobileInput;
    private transient View primaryPanel;
    private transient View secondaryPanel;
    /**
     * READ_CONTACTS grant result; it only decides whether suggestion rows load contact photos.
     */
    private boolean contactsGranted;
    private transient FlowLayout amountFlow;
    private transient RecyclerView offerRecycler;
    private transient ImageListAdapter2 offerAdapter;
    private transient TextView amountStatus;
    private transient TextView amountHint;
    private transient CustomTextView moreLink;
    private transient CustomTextView historyLink;
    private transient View amountContainer;
    private transient EditText amountInput;
    private transient EditText voucherInput;
    private transient ContactAdapter2 suggestionAdapter;
    private transient RadioButton voucherRadio;
    private transient RadioButton mpitesenRadio;
    private transient RadioButton creditDebitRadio;
    /**
     * Result of the mpitesen PIN dialog, held between the confirmation dialog with id 6 and
     * sendMpitesenRecharge.
     */
    private HeaderMap pendingParams;
    /**
     * Amount confirmed for card payment, with spaces and "ks" removed, kept until dialog id 5
     * starts the gateway request.
     */
    private String amountText = "";
    private transient View rootView;
    private String requestType = "";
    private String topUpAmount = "";

    /**
     * Sets the source label directly, before any arguments are read; onViewCreated and onResume
     * overwrite it whenever arguments exist.
     */
    public static TopUpNative newInstance(String source) {
        TopUpNative fragment = new TopUpNative();
        fragment.setSource(source);
        return fragment;
    }

    /**
     * Both the activity MSISDN and the given number, with "+" removed, go through toLocalNumber.
     * The result is true when the own local number contains the given local number. The argument
     * must be non-null, because replace is called on it.
     */
    private boolean isMyNumber(String number) {
        String trimmedNumber = number.replace("+", "");
        return this.activity.toLocalNumber(this.activity.getMsisdn()).contains(this.activity.toLocalNumber(trimmedNumber));
    }

    /**
     * Gate for mpitesen and card submission. If the number field does not normalise to a non-empty
     * MSISDN, the result is false and this method shows nothing. An empty amount, or a null
     * topUpMeta, shows the "recheck amount" error. Otherwise the limits come from the checked
     * mode's settings, and empty values count as "0". Example: min "1000", max "100000" and amount
     * "5,000 Ks" give 5000, which is in range, so true. Non-numeric or over-long values throw
     * while parsing; the exception is logged and the result is false.
     */
    private boolean isAmountAllowed(String amount) {
        String validatedMobile = AppUtils.validateAndNormalizeMsisdn(this.activity, this.mobileInput.getText().toString(), true);
        try {
            if (!TextUtils.isEmpty(validatedMobile)) {
                if (!TextUtils.isEmpty(amount) && this.topUpMeta != null) {
                    String minRange = "", maxRange = "";
                    // Only one radio in the group can be checked, so at most one of these two
                    // blocks applies. In voucher mode neither applies, and the range becomes 0 to
                    // 0.
                    if (this.creditDebitRadio.isChecked() && this.creditDebitConfig != null) {
                        minRange = this.creditDebitConfig.optString("minvalue");
                        maxRange = this.creditDebitConfig.optString("maxvalue");
                    }
                    if (this.mpitesenRadio.isChecked() &&
                            this.mpitesenConfig != null) {
                        minRange = this.mpitesenConfig.optString("minvalue");
                        maxRange = this.mpitesenConfig.optString("maxvalue");
                    }
                    // All non-digits are stripped, so grouping commas and a currency suffix do not
                    // break parsing.
                    String numericAmount = amount.replaceAll("[^0-9]", "");
                    if (TextUtils.isEmpty(minRange))
                        minRange = "0";
                    if (TextUtils.isEmpty(maxRange))
                        maxRange = "0";
                    if (TextUtils.isEmpty(numericAmount))
                        numericAmount = "0";
                    // showRangeErrorIfOutside shows the error itself and returns true when the
                    // amount is outside, hence the negation.
                    return !showRangeErrorIfOutside(numericAmount, minRange, maxRange);
                }
                this.activity.showTitledMessage(getString(R.string.label_error), getString(R.string.pleaserecheckamount));
                return false;
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return false;
    }

    /**
     * Compares the raw text of the number field, not the normalised number, with each entry's
     * "mobileno", ignoring case. Null entries are skipped, and a null or empty list gives false.
     */
    private boolean isSubAccount() {
        if (this.subAccounts == null || this.subAccounts.length() == 0)
            return false;
        for (int i = 0; i < this.subAccounts.length(); i++) {
            JSONObject jsonObject = this.subAccounts.optJSONObject(i);
            if (jsonObject != null && jsonObject.optString("mobileno")
                    .equalsIgnoreCase(this.mobileInput.getText().toString()))
                return true;
        }
        return false;
    }

    /**
     * Starts a card payment under request code 3. Only digits of the amount are kept, e.g. "5,000"
     * becomes "5000". The amount, and for another number that number, are encrypted with an
     * Rc4Codec keyed by SignatureHelper.evenChars of the stored "oauth" token. topuptype is "0"
     * with an empty othernumber for the own number, and "1" otherwise. issubacc is 1 or 0 from
     * isSubAccount. On any exception the error is logged and nothing is sent.
     */
    private void initiate2c2pPayment(String amount) {
        try {
            SignatureHelper signatureHelper = new SignatureHelper();
            String oauth = SecurePrefs.getInstance(this.activity).getString("oauth");
            String numericAmount = amount.replaceAll("[^0-9]", "");
            // Starts from the activity's default request parameters, so the added fields travel
            // together with them.
            JSONObject jsonObject = new JSONObject(this.activity.getDefaultParams());
            Rc4Codec rc4Codec = new Rc4Codec(signatureHelper.evenChars(oauth));
            jsonObject.put("amount", rc4Codec.encrypt(numericAmount));
            // The number is read from the field view itself, trimmed and without "+", rather than
            // from selectedMobile.
            String otherNumber = ((TextView) this.rootView.findViewById(R.id.mno)).getText().toString().trim().replace("+", "");
            if (isMyNumber(otherNumber)) {
                jsonObject.put("topuptype", "0");
                jsonObject.put("othernumber", "");
            } else {
                jsonObject.put("topuptype", "1");
                jsonObject.put("othernumber", rc4Codec.encrypt(otherNumber));
            }
            if (isSubAccount()) {
                jsonObject.put("issubacc", 1);
            } else {
                jsonObject.put("issubacc", 0);
            }
            new ApiRequest(this.activity, this)
                    .sendRequest(3, "initiate2c2p", jsonObject.toString());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Handles request code 3. Status "0" opens the payment page at the returned endpoint, with the
     * full response as payload and this fragment as callback, which leads on to onPaymentCallback.
     * Any other status shows status_desc as an error.
     */
    private void onInitiate2c2pResponse(Object response) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(response.toString());
            String statusCode = jsonObject.optString("status_code");
            if (statusCode.equalsIgnoreCase("0")) {
                String endpoint = jsonObject.optString("endpoint");
                this.activity.openPaymentGateway(getString(R.string.hint_label_topup), endpoint, jsonObject.toString(), this, "");
            } else {
                this.activity.showTitledMessage(getString(R.string.label_error), jsonObject.optString("status_desc"));
            }
        } catch (JSONException e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Voucher top-up for the own number, under request code 2. Spaces are removed from the PIN,
     * and the current time in milliseconds becomes transid. reqType is "Manual" for a typed PIN
     * and "QRCode" for a scanned one. The fields are appended as text to the activity's parameter
     * prefix, and the object is closed here.
     */
    private void sendMyNumberTopUp(String amount, String reqType) {
        try {
            this.requestType = reqType;
            // Example: "1234 5678 9012 3456" is sent as "1234567890123456".
            String voucher = amount.replace(" ", "");
            long transId = System.currentTimeMillis();
            String params = this.activity.getJsonParamsPrefix() + "\"pin\":\"" + voucher + "\",\"reqtype\":\"" + reqType + "\",\"transid\":\"" + transId + "\"}";
            (new ApiRequest(this.activity, this)).sendRequest(2, "topupmynumber", params);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Handles request code 2. On status "0" it stores topupamount and passes the response to
     * updateVipData. It then shows a game dialog when gamePlayDetails has a non-empty gameurl;
     * otherwise it shows the success dialog, whose id 10 makes onEvent open buy packs. It clears
     * the voucher field, marks a balance refresh for the own number and refreshes balance state.
     * Other statuses show an error dialog with id 1001.
     */
    private void onVoucherTopUpResponse(Object response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response.toString());
        this.lastResponse = jsonObject;
        String statusCode = jsonObject.optString("status_code");
        if (statusCode.equalsIgnoreCase("0")) {
            this.topUpAmount = jsonObject.optString("topupamount");
            this.activity.updateVipData(this.lastResponse, null, false);
            this.activity.markNudgeRefreshed();
            // Logs a location-tagged analytics page for the successful voucher top-up.
            AnalyticsLogger.getInstance().logPage(this.activity, "User Location: Voucher topup success", LocationTracker.getInstance().setActivity(this.activity).getAddress());

            JSONObject gamePlayPobject = jsonObject.optJSONObject("gamePlayDetails");
            if (gamePlayPobject != null && !TextUtils.isEmpty(gamePlayPobject.optString("gameurl"))) {
                this.activity.showMessageDialogWithButtons(R.drawable.rocket, "", gamePlayPobject.optString("conmsg"), 800, gamePlayPobject.optString("buttonplay"), gamePlayPobject.optString("buttonskip"), this.activity, gamePlayPobject, gamePlayPobject, jsonObject.optJSONObject("promo"), jsonObject.optString("status_desc"));
            } else {
                this.activity.showTopupSuccessDialog(this.activity.getString(R.string.label_success), jsonObject.optString("status_desc"), 10, this, jsonObject.optJSONArray("offers"), jsonObject.optJSONObject("promo"), this);
            }
            this.voucherInput.setText("");
            if (isMyNumber(this.selectedMobile))
                this.activity.markBalanceRefresh("topupmynumber");
            this.activity.refreshBalanceState();
        } else {
            this.activity.showMessageDialog(R.drawable.error, "", jsonObject.optString("status_desc"), 1001, getString(R.string.okaytext), "", this, null);
        }
    }

    /**
     * Voucher top-up for another number, under request code 6. selectedMobile is encrypted with an
     * Rc4Codec built from a fixed key string. Spaces are removed from the PIN, transid is the
     * current time in milliseconds, and issubacc is sent as the string "1" or "0".
     */
    private void sendOtherNumberTopUp(String amount, String reqType) {
        try {
            this.requestType = reqType;
            String voucher = amount.replace(" ", "");
            Rc4Codec rc4CodecMobile = new Rc4Codec("REPLACE_WITH_ENCRYPTION_KEY");
            String encryptedMobile = rc4CodecMobile.encrypt(this.selectedMobile);
            long transId = System.currentTimeMillis();
            boolean isSubAccount = isSubAccount();
            int isSub = isSubAccount ? 1 : 0;
            // The body is built as text in the same way as in sendMyNumberTopUp, with the
            // encrypted number added under "mobile".
            String params = this.activity.getJsonParamsPrefix() + "\"mobile\": \"" + encryptedMobile + "\",\"pin\":\"" + voucher + "\",\"reqtype\":\"" + reqType + "\",\"transid\":\"" + transId + "\",\"issubacc\":\"" + isSub + "\"}";
            (new ApiRequest(this.activity, this)).sendRequest(6, "topupothernumber", params);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Handles request code 6; a null response is ignored. Success shows the game dialog or a plain
     * success dialog with id -1, and clears both the voucher and number fields. No onEvent case
     * matches id -1. Failure shows the error dialog with id 1001.
     */
    private void onOtherNumberTopUpResponse(Object response) throws JSONException {
        if (response != null) {
            JSONObject jsonObject = new JSONObject(response.toString());
            this.lastResponse = jsonObject;
            String statusCode = jsonObject.optString("status_code");
            if (statusCode.equalsIgnoreCase("0")) {
                this.activity.markNudgeRefreshed();
                JSONObject gamePlayPobject = jsonObject.optJSONObject("gamePlayDetails");
                if (gamePlayPobject != null && !TextUtils.isEmpty(gamePlayPobject.optString("gameurl"))) {
                    this.activity.showMessageDialogWithButtons(R.drawable.rocket, "", gamePlayPobject.optString("conmsg"), 800, gamePlayPobject.optString("buttonplay"), gamePlayPobject.optString("buttonskip"), this.activity, gamePlayPobject, gamePlayPobject, jsonObject.optJSONObject("promo"), jsonObject.optString("status_desc"));
                } else {
                    this.activity.showMessageDialog(R.drawable.success, "", jsonObject.optString("status_desc"), -1, getString(R.string.okaytext), "", this, null);
                }
                this.voucherInput.setText("");
                ((EditText) this.rootView.findViewById(R.id.mno)).setText("");
            } else {
                this.activity.showMessageDialog(R.drawable.error, "", jsonObject.optString("status_desc"), 1001, getString(R.string.okaytext), "", this, null);
            }
        }
    }

    /**
     * Single dispatch point for every request sent with this fragment as listener: the request
     * code chosen at send time selects the handler. Exceptions from handlers, including JSON parse
     * errors, are logged here.
     */
    @Override
    public void onApiResponse(int reqCode, Object response, boolean isOnline, Object object) {
        try {
            switch (reqCode) {
                case 1:
                    onConfigResponse(response);
                    break;
                case 2:
                    onVoucherTopUpResponse(response);
                    break;
                case 3:
                    onInitiate2c2pResponse(response);
                    break;
                case 6:
                    onOtherNumberTopUpResponse(response);
                    break;
                case 4:
                    onTransStatusResponse(response);
                    break;
                case 5:
                    onMpitesenRechargeResponse(response);
                    break;
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Asks for the outcome of a gateway payment under request code 4, using the transaction id
     * taken from the gateway's return URL.
     */
    private void checkTransactionStatus(String transId) {
        try {
            JSONObject jsonObject = new JSONObject(this.activity.getDefaultParams());
            jsonObject.put("transid", transId);
            (new ApiRequest(this.activity, this)).sendRequest(4, "gettransstatus", jsonObject.toString());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Handles request code 4. Success is handled like a voucher success: it updates VIP data,
     * shows the game or success dialog, clears the voucher and amount fields, and marks a balance
     * refresh for the own number. Balance state is refreshed on both success and failure.
     */
    private void onTransStatusResponse(Object response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response.toString());
        this.lastResponse = jsonObject;
        String statusCode = jsonObject.optString("status_code");
        if (statusCode.equalsIgnoreCase("0")) {
            this.activity.updateVipData(this.lastResponse, null, false);
            this.activity.markNudgeRefreshed();
            JSONObject gamePlayPobject = jsonObject.optJSONObject("gamePlayDetails");
            if (gamePlayPobject != null && !TextUtils.isEmpty(gamePlayPobject.optString("gameurl"))) {
                this.activity.showMessageDialogWithButtons(R.drawable.rocket, "", gamePlayPobject.optString("conmsg"), 800, gamePlayPobject.optString("buttonplay"), gamePlayPobject.optString("buttonskip"), this.activity, gamePlayPobject, gamePlayPobject, jsonObject.optJSONObject("promo"), jsonObject.optString("status_desc"));
            } else {
                this.activity.showTopupSuccessDialog(this.activity.getString(R.string.label_success), jsonObject.optString("status_desc"), 10, this, jsonObject.optJSONArray("offers"), jsonObject.optJSONObject("promo"), this);
            }
            this.voucherInput.setText("");
            this.amountInput.setText("");
            if (isMyNumber(this.selectedMobile))
                this.activity.markBalanceRefresh("topupmynumber");
            this.activity.refreshBalanceState();
        } else {
            this.activity.showMessageDialog(R.drawable.error, "", jsonObject.optString("status_desc"), 1001, getString(R.string.okaytext), "", this, null);
            this.activity.refreshBalanceState();
        }
    }

    /**
     * The parameter named msisdn is stored as the source label.
     */
    public void setSource(String msisdn) {
        this.source = msisdn;
    }

    @Override
    public void onArgumentsReady(Bundle args) {
        try {
            if (args != null) {
                this.source = args.getString("source");
                readArguments(args);
            }
            this.activity.updateCartBadge();
            if (this.mobileInput != null) {
                if (this.selectedMobile.isEmpty()) {
                    this.mobileInput.setText(this.activity.getMsisdn());
                } else {
                    this.mobileInput.setText(this.selectedMobile);
                }
                this.mobileInput.setSelection(this.mobileInput.getText().toString().length());
            }
            super.activity.showBanner(1, 51, null, this, false, false, false);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Copies "mobileNo" into selectedMobile, and into the number field when non-empty, then parses
     * "subaccounts". A non-empty list builds the suggestions first and then requests
     * READ_CONTACTS. The grant result only switches photo loading on the adapter, so suggestions
     * work without the permission. mobileInput must already exist, so this runs after
     * onCreateView.
     */
    public void readArguments(Bundle args) {
        this.selectedMobile = args.getString("mobileNo");
        if (!this.selectedMobile.isEmpty())
            this.mobileInput.setText(this.selectedMobile);
        String rawSubAccounts = args.getString("subaccounts");
        if (rawSubAccounts != null && !rawSubAccounts.isEmpty()) {
            try {
                this.subAccounts = new JSONArray(rawSubAccounts);
                if (this.subAccounts.length() == 0)
                    return;
                setupSuggestions();
                this.activity.permissionLauncher.launch(
                        new String[]{"android.permission.READ_CONTACTS"},
                        results -> {
                            this.contactsGranted = this.activity.allPermissionsGranted(results);
                            if (this.suggestionAdapter != null)
                                this.suggestionAdapter.setLoadPhotos(this.contactsGranted);
                        });
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
    }

    /**
     * Parses the three settings in the order card, voucher, mpitesen. An exception on one leaves
     * it and all later ones at their previous values.
     */
    private void loadConfigs() {
        try {
            this.creditDebitConfig = new JSONObject(this.tabsMap.getString("creditdebit"));
            this.voucherConfig = new JSONObject(this.tabsMap.getString("Voucher"));
            this.mpitesenConfig = new JSONObject(this.tabsMap.getString("mpitesen"));
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * A mode's radio is shown only when its settings have enable "true" in any case, and it is
     * labelled with the settings' name. The voucher radio also needs mpitesen or card to be
     * enabled. For example, voucher enabled alone leaves all three radios hidden.
     */
    private void applyTabVisibility() {
        try {
            loadConfigs();
            boolean isVisible = false;
            if (this.mpitesenConfig != null && "true".equalsIgnoreCase(this.mpitesenConfig.optString("enable"))) {
                this.mpitesenRadio.setVisibility(View.VISIBLE);
                this.mpitesenRadio.setText(this.mpitesenConfig.optString("name"));
                isVisible = true;
            } else {
                this.mpitesenRadio.setVisibility(View.GONE);
            }
            if (this.creditDebitConfig != null && "true".equalsIgnoreCase(this.creditDebitConfig.optString("enable"))) {
                this.creditDebitRadio.setVisibility(View.VISIBLE);
                this.creditDebitRadio.setText(this.creditDebitConfig.optString("name"));
                isVisible = true;
            } else {
                this.creditDebitRadio.setVisibility(View.GONE);
            }
            if (this.voucherConfig != null && "true".equalsIgnoreCase(this.voucherConfig.optString("enable"))) {
                this.voucherRadio.setText(this.voucherConfig.optString("name"));
                this.voucherRadio.setVisibility(View.VISIBLE);
            } else {
                this.voucherRadio.setVisibility(View.GONE);
            }
            if (!isVisible)
                this.voucherRadio.setVisibility(View.GONE);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Handles request code 1. topUpMeta is replaced whatever the status. Only status "0" replaces
     * the offer arrays and tab settings, reapplies visibility and redraws the amount buttons.
     */
    private void onConfigResponse(Object response) {
        try {
            this.topUpMeta = new JSONObject(response.toString());
            if (this.topUpMeta.optString("status_code").equalsIgnoreCase("0")) {
                this.mpitesenOffers = this.topUpMeta.optJSONArray("mpitesen");
                this.creditDebitOffers = this.topUpMeta.optJSONArray("creditdebit");
                this.tabsMap = parseTabs(this.topUpMeta.optJSONArray("tabs"));
                applyTabVisibility();
                renderOfferButtons();
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Sends the mpitesen recharge under request code 5. The first and second arguments are
     * encrypted with the same oauth-derived key as the card flow and sent as "mpitesanmob" and
     * "mpin"; onEvent passes the dialog's "mobile" value as the first argument. The transaction id
     * is sent unchanged.
     */
    private void sendMpitesenRecharge(String amount, String pin, String transactionId) {
        try {
            SignatureHelper signatureHelper = new SignatureHelper();
            String oauth = SecurePrefs.getInstance(this.activity).getString("oauth");
            JSONObject jsonObject = new JSONObject(this.activity.getDefaultParams());
            Rc4Codec rc4Codec = new Rc4Codec(signatureHelper.evenChars(oauth));
            jsonObject.put("mpitesanmob", rc4Codec.encrypt(amount));
            jsonObject.put("mpin", rc4Codec.encrypt(pin));
            jsonObject.put("transid", transactionId);
            (new ApiRequest(this.activity, this)).sendRequest(5, "mpitesanrecharge", jsonObject.toString());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Handles request code 5 with the same success and failure dialogs as the voucher path, and
     * clears the voucher and amount fields on success. No balance refresh is marked here.
     */
    private void onMpitesenRechargeResponse(Object response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response.toString());
        this.lastResponse = jsonObject;
        String statusCode = jsonObject.optString("status_code");
        if (statusCode.equalsIgnoreCase("0")) {
            this.activity.updateVipData(this.lastResponse, null, false);
            this.activity.markNudgeRefreshed();
            JSONObject gamePlayPobject = jsonObject.optJSONObject("gamePlayDetails");
            if (gamePlayPobject != null && !TextUtils.isEmpty(gamePlayPobject.optString("gameurl"))) {
                this.activity.showMessageDialogWithButtons(R.drawable.rocket, "", gamePlayPobject.optString("conmsg"), 800, gamePlayPobject.optString("buttonplay"), gamePlayPobject.optString("buttonskip"), this.activity, gamePlayPobject, gamePlayPobject, jsonObject.optJSONObject("promo"), jsonObject.optString("status_desc"));
            } else {
                this.activity.showTopupSuccessDialog(this.activity.getString(R.string.label_success), jsonObject.optString("status_desc"), 10, this, jsonObject.optJSONArray("offers"), jsonObject.optJSONObject("promo"), this);
            }
            this.voucherInput.setText("");
            this.amountInput.setText("");
        } else {
            this.activity.showMessageDialog(R.drawable.error, "", jsonObject.optString("status_desc"), 1001, getString(R.string.okaytext), "", this, null);
        }
    }

    /**
     * Dialog events, identified by the id given when each dialog was shown. Ids 2 and 4 are the
     * own-number and other-number voucher confirmations, 5 the card confirmation and 6 the
     * mpitesen confirmation. Id 10 follows the success dialog to buy packs, and 1001 follows the
     * error dialog. Each branch reads state stored when its dialog opened: the voucher field,
     * amountText, pendingParams or lastResponse.
     */
    @Override
    public void onEvent(int dialogId, Object response) {
        try {
            switch (dialogId) {
                case 2:
                    // The voucher is read from the field at this point, so an edit made while the
                    // dialog was open is what gets sent.
                    sendMyNumberTopUp(this.voucherInput.getText().toString().trim(), "Manual");
                    break;
                case 4:
                    sendOtherNumberTopUp(this.voucherInput.getText().toString().trim(), "Manual");
                    break;
                case 5:
                    initiate2c2pPayment(this.amountText);
                    break;
                case 6:
                    try {
                        // The keys "mobile", "mpin" and "transId" come from the PIN dialog's
                        // HeaderMap, which onDialogAction passes to confirmOtherTopUp.
                        if (this.pendingParams != null)
                            sendMpitesenRecharge(this.pendingParams.getString("mobile"), this.pendingParams.getString("mpin"), this.pendingParams.getString("transId"));
                    } catch (Exception e) {
                        AppLogger.logException(e);
                    }
                    break;
                case 10:
                    this.activity.handleBuyPacksDeeplink(0);
                    break;
                case 1001:
                    try {
                        // Re-sends the stored response to updateVipData with its last flag true,
                        // unlike the false used right after a success.
                        if (this.lastResponse != null)
                            this.activity.updateVipData(this.lastResponse, null, true);
                    } catch (Exception e) {
                        AppLogger.logException(e);
                    }
                    break;
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Status dialog events: id 1 opens buy packs, and id 1001 re-sends lastResponse to
     * updateVipData.
     */
    @Override
    public void onStatusEvent(int dialogId, Object response) {
        try {
            switch (dialogId) {
                case 1:
                    this.activity.handleBuyPacksDeeplink(0);
                    break;
                case 1001:
                    try {
                        if (this.lastResponse != null)
                            this.activity.updateVipData(this.lastResponse, null, true);
                    } catch (Exception e) {
                        AppLogger.logException(e);
                    }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onPaymentCallback(String url, String title, Object data, String extra) {
        try {
            checkTransactionStatus(Uri.parse(url).getQueryParameter("tid"));
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Asks for READ_CONTACTS, then opens a contact picker. A denial shows a snackbar, and a null
     * picker intent does nothing. Only a RESULT_OK pick fills the number field from the chosen
     * contact.
     */
    private void requestContactsPermission() {
        this.activity.permissionLauncher.launch(
                new String[]{"android.permission.READ_CONTACTS"},
                results -> {
                    if (!this.activity.allPermissionsGranted(results)) {
                        this.activity.showSnackbarResource(R.string.allow_permission);
                        return;
                    }

                    Intent pickIntent = ImageLoader.getInstance().createContactPickIntent(this.activity);
                    if (pickIntent != null) {
                        this.activity.activityLauncher.launch(pickIntent, r -> {
                            if (r.getResultCode() == Activity.RESULT_OK)
                                ImageLoader.getInstance().fillPhoneFromContact(r.getData(), this.mobileInput, this.activity, false, true);
                        });
                    }
                });
    }

    /**
     * Receives the PIN dialog's result and stores it in pendingParams for event 6. It then asks
     * for confirmation, naming the number from the field and the "requestTag" amount with spaces
     * and "ks" removed.
     */
    private void confirmOtherTopUp(HeaderMap params) {
        try {
            String sender = ((TextView) this.rootView.findViewById(R.id.mno)).getText().toString().trim().replace("+", "");
            this.pendingParams = params;
            // Only lower-case "ks" is removed here, since the tag is not lower-cased first; "5000
            // ks" becomes "5000".
            String msg = this.activity.getString(R.string.recharge_success, new Object[]{sender, params.getString("requestTag").replace(" ", "").replace("ks", "")});
            this.activity.showMessageDialog(R.drawable.question2, "", msg, 6, getString(R.string.okaytext), getString(R.string.no), this, null);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Exactly one of the two panels is visible: the voucher section here, the amount selection in
     * showPrimaryPanel.
     */
    private void showSecondaryPanel() {
        this.primaryPanel.setVisibility(View.GONE);
        this.secondaryPanel.setVisibility(View.VISIBLE);
    }

    private void showPrimaryPanel() {
        this.primaryPanel.setVisibility(View.VISIBLE);
        this.secondaryPanel.setVisibility(View.GONE);
    }

    /**
     * Fills the number field's drop-down with sub-accounts whose "type" is "prepaid", shown once
     * two characters are typed. Choosing one writes its number into the field and moves the caret
     * to the end.
     */
    private void setupSuggestions() {
        try {
            this.mobileInput.setThreshold(2);
            ArrayList<ContactInfo> contactList = new ArrayList<>();
            for (int i = 0; i < this.subAccounts.length(); i++) {
                JSONObject jsonObject = this.subAccounts.getJSONObject(i);
                if (jsonObject.opt("type").equals("prepaid"))
                    contactList.add(new ContactInfo(jsonObject.optString("name"), jsonObject.optString("mobileno")));
            }
            this.suggestionAdapter = new ContactAdapter2((Context) this.activity, contactList);
            this.mobileInput.setAdapter(this.suggestionAdapter);
            this.mobileInput.setOnItemClickListener((adapterView, view, position, id) -> {
                ContactInfo contactInfo = (ContactInfo) adapterView.getItemAtPosition(position);
                this.mobileInput.setText(contactInfo.getPhone());
                this.mobileInput.setSelection(this.mobileInput.getText().toString().length());
            });
            this.suggestionAdapter.setLoadPhotos(this.contactsGranted);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    // Reformats the entered amount with thousands separators, then re-attaches the watcher
    private void formatAmountDelayed() {
        try {
            // Runs 50 ms later, outside the watcher callback that removed itself. Every path
            // re-adds a watcher, including an empty field, so later typing is still formatted.
            this.handler.postDelayed(() -> {
                try {
                    String raw = this.amountInput.getText().toString().replaceAll("[^0-9]", "");
                    if (TextUtils.isEmpty(raw)) {
                        addAmountWatcher(this.amountInput);
                        return;
                    }
                    NumberFormat formatter = NumberFormat.getInstance(new Locale("en", "US"));
                    // Example: "12000" becomes "12,000"; the US locale sets comma grouping
                    // whatever the device language.
                    String formatted = formatter.format(Integer.parseInt(raw));
                    if (this.amountInput != null) {
                        this.amountInput.setText(formatted);
                        this.amountInput.setSelection(this.amountInput.getText().toString().length());
                        addAmountWatcher(this.amountInput);
                    }
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
            }, 50L);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Shared watcher for both inputs. For the voucher field, or any change while voucher mode is
     * checked, it switches the submit hint's background once the voucher reaches 16 characters.
     * For the amount field in the other modes, it detaches before formatAmountDelayed rewrites the
     * text, so the rewrite cannot re-enter it. It then colours the submit button by
     * isAmountInRange and redraws buttons so the one matching the amount is highlighted.
     */
    private void addAmountWatcher(EditText input) {
        input.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                try {
                    if (TopUpNative.this.voucherRadio.isChecked() || input != TopUpNative.this.amountInput) {
                        // 16 is the same minimum length that confirmVoucherTopUp requires before
                        // it confirms.
                        if (TopUpNative.this.voucherInput.getText().toString().length() < 16) {
                            TopUpNative.this.amountHint.setBackground(ContextCompat.getDrawable((Context) TopUpNative.this.activity, R.drawable.rectangtransparent));
                        } else {
                            TopUpNative.this.amountHint.setBackground(ContextCompat.getDrawable((Context) TopUpNative.this.activity, R.drawable.rectangsold));
                        }
                    } else if (TopUpNative.this.isAmountInRange()) {
                        // Removing this watcher before the reformat matters: setText inside the
                        // watcher would otherwise call afterTextChanged again.
                        TopUpNative.this.amountInput.removeTextChangedListener(this);
                        TopUpNative.this.formatAmountDelayed();
                        TopUpNative.this.amountStatus.setBackground(ContextCompat.getDrawable((Context) TopUpNative.this.activity, R.drawable.rectangsold));
                        TopUpNative.this.renderOfferButtons();
                    } else {
                        TopUpNative.this.amountInput.removeTextChangedListener(this);
                        TopUpNative.this.formatAmountDelayed();
                        TopUpNative.this.amountStatus.setBackground(ContextCompat.getDrawable((Context) TopUpNative.this.activity, R.drawable.rectangtransparent));
                        TopUpNative.this.renderOfferButtons();
                    }
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }

    /**
     * Silent version of the range check in isAmountAllowed. It is true only for a non-empty field
     * whose digits fall inside the checked mode's min and max, both inclusive. For example,
     * "10,000" with 1000 to 50000 is true, and "500" is false. Empty limits count as "0", and
     * parse failures give false.
     */
    private boolean isAmountInRange() {
        String raw = this.amountInput.getText().toString();
        try {
            if (TextUtils.isEmpty(raw))
                return false;
            if (this.topUpMeta == null)
                return false;
            String minRange = "", maxRange = "";
            if (this.creditDebitRadio.isChecked() && this.creditDebitConfig != null) {
                minRange = this.creditDebitConfig.optString("minvalue");
                maxRange = this.creditDebitConfig.optString("maxvalue");
            }
            if (this.mpitesenRadio.isChecked() &&
                    this.mpitesenConfig != null) {
                minRange = this.mpitesenConfig.optString("minvalue");
                maxRange = this.mpitesenConfig.optString("maxvalue");
            }
            String numericAmount = raw.replaceAll("[^0-9]", "");
            if (TextUtils.isEmpty(minRange))
                minRange = "0";
            if (TextUtils.isEmpty(maxRange))
                maxRange = "0";
            if (TextUtils.isEmpty(numericAmount))
                numericAmount = "0";
            long min = Long.parseLong(minRange);
            long max = Long.parseLong(maxRange);
            long numericAmountValue = Long.parseLong(numericAmount);
            return (numericAmountValue >= min && numericAmountValue <= max);
        } catch (Exception e) {
            AppLogger.logException(e);
            return false;
        }
    }

    /**
     * Returns true and shows the range error with both limits when the amount is outside min..max
     * inclusive. All three strings must be numeric, or parsing throws to the caller.
     */
    private boolean showRangeErrorIfOutside(String amount, String minRange, String maxRange) {
        long min = Long.parseLong(minRange);
        long max = Long.parseLong(maxRange);
        long numericAmount = Long.parseLong(amount);
        if (numericAmount < min || numericAmount > max) {
            this.activity.showTitledMessage(getString(R.string.label_error), getString(R.string.pleaserecheckrange, new Object[]{minRange, maxRange}));
            return true;
        }
        return false;
    }

    /**
     * Replaces all existing filters on the field with a single length limit.
     */
    private void limitInputLength(EditText editText, int maxLength) {
        InputFilter.LengthFilter filter = new InputFilter.LengthFilter(maxLength);
        editText.setFilters(new InputFilter[]{filter});
    }

    /**
     * Lower-cases the amount, then removes spaces and "ks"; for example "5,000 Ks" becomes
     * "5,000". The result is kept in amountText, and a yes/no dialog with id 5 names the number
     * from the field.
     */
    private void confirmAmountDialog(String amount) {
        try {
            String sender = ((TextView) this.rootView.findViewById(R.id.mno)).getText().toString().trim().replace("+", "");
            this.amountText = amount.toLowerCase().replace(" ", "").replace("ks", "");
            String msg = this.activity.getString(R.string.recharge_success, new Object[]{sender, this.amountText});
            this.activity.showMessageDialog(R.drawable.question2, "", msg, 5, getString(R.string.yes), getString(R.string.no), this, null);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Rejects a voucher shorter than 16 characters after trimming. Otherwise it shows the
     * localised confirmation with the number in local form. Dialog id 2 is used for the own number
     * and 4 for another; onEvent maps them to the two send methods.
     */
    private void confirmVoucherTopUp(String otherNumber) {
        try {
            if (this.voucherInput.getText().toString().trim().length() < 16) {
                this.activity.showTitledMessage(getString(R.string.label_error), getString(R.string.pleasevoucher));
                return;
            }
            String msg = AppStringsManager.getInstance().getFormattedString((Context) this.activity, "aysywttutmn", R.string.confirm_voucher_topup, this.activity.toLocalNumber(otherNumber));
            if (isMyNumber(otherNumber)) {
                this.activity.showMessageDialog(R.drawable.question2, "", msg, 2, getString(R.string.yes), getString(R.string.no), this, null);
            } else {
                this.activity.showMessageDialog(R.drawable.question2, "", msg, 4, getString(R.string.yes), getString(R.string.no), this, null);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Registers scanReceiver with the local broadcast manager, unregistering first so repeated
     * calls do not register it twice. It then fills the number field from the "mobileNo" argument,
     * or from the own MSISDN. Called from onCreateView and undone in onDetach.
     */
    private void registerReceivers() {
        try {
            unregisterReceivers();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.pelnora.selfcare.selfscan");
            filter.addAction("com.pelnora.selfcare.userb");
            filter.addAction("com.pelnora.selfcare.mobile.update");
            LocalBroadcastManager.getInstance((Context) this.activity).registerReceiver(this.scanReceiver, filter);
            Bundle args = getArguments();
            if (args != null)
                this.selectedMobile = args.getString("mobileNo");
            if (!this.selectedMobile.isEmpty()) {
                this.mobileInput.setText(this.selectedMobile);
            } else {
                this.mobileInput.setText(this.activity.getMsisdn());
            }
            this.mobileInput.setSelection(this.mobileInput.getText().toString().length());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    private void unregisterReceivers() {
        try {
            LocalBroadcastManager.getInstance((Context) this.activity).unregisterReceiver(this.scanReceiver);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Keys each tab object by its "type"; a later tab with the same type replaces an earlier one.
     * A null array gives an empty map. A malformed element stops the loop, and the entries read so
     * far are kept.
     */
    private HeaderMap parseTabs(JSONArray tabs) {
        HeaderMap map = new HeaderMap();
        if (tabs != null)
            try {
                for (int i = 0; i < tabs.length(); i++) {
                    JSONObject jsonObject = tabs.getJSONObject(i);
                    map.put(jsonObject.optString("type"), jsonObject);
                }
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        return map;
    }

    /**
     * Redraws the amount buttons for the checked mode. In voucher mode the array is null, so the
     * flow is only cleared. Each button shows its amount and a discount badge when discount is
     * non-empty and not "0". It is highlighted, with a close icon, when its digits equal the typed
     * digits, e.g. button "5,000 Ks" with field "5000". Each row's tag holds its amount string for
     * onClick.
     */
    private void renderOfferButtons() {
        try {
            JSONArray jsonArray = null;
            if (this.mpitesenRadio.isChecked()) {
                jsonArray = this.mpitesenOffers;
            } else if (this.creditDebitRadio.isChecked()) {
                jsonArray = this.creditDebitOffers;
            }
            if (this.activity != null && this.amountFlow != null) {
                LayoutInflater inflater = (LayoutInflater) this.activity.getSystemService("layout_inflater");
                this.amountFlow.removeAllViews();
                if (jsonArray != null)
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        View row = inflater.inflate(R.layout.amount_option, null);
                        View amountContainer = row.findViewById(R.id.bg);
                        TextView amountText = (TextView) row.findViewById(R.id.amount);
                        TextView amountOffer = (TextView) row.findViewById(R.id.amountOffer);
                        ImageView icClose = (ImageView) row.findViewById(R.id.ic_close);
                        String amount = obj.optString("amount");
                        if (!TextUtils.isEmpty(obj.optString("discount")) &&
                                !"0".equalsIgnoreCase(obj.optString("discount"))) {
                            amountOffer.setText(obj.optString("discount"));
                            amountOffer.setVisibility(View.VISIBLE);
                        } else {
                            amountOffer.setVisibility(View.GONE);
                        }
                        amountText.setText(amount);
                        amountText.setTag(amount);
                        row.setTag(amount);
                        String entered = this.amountInput.getText().toString().replaceAll("[^0-9]", "");
                        String buttonValue = amount.replaceAll("[^0-9]", "");
                        if (buttonValue.equalsIgnoreCase(entered)) {
                            amountContainer.setBackground(ResourcesCompat.getDrawable(this.activity.getResources(), R.drawable.rectang_purple, null));
                            icClose.setVisibility(View.VISIBLE);
                        } else {
                            amountContainer.setBackground(ResourcesCompat.getDrawable(this.activity.getResources(), R.drawable.rectang_dark_purple, null));
                            icClose.setVisibility(View.GONE);
                        }
                        this.amountFlow.addView(row);
                        row.setOnClickListener(this);
                    }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Opens the mpitesen PIN dialog with request id 3. It passes the own MSISDN as "number", the
     * target as "rechargeNumber", the amount as "requestTag" and the sub-account flag.
     * onDialogAction handles request id 3 by passing the dialog's data to confirmOtherTopUp.
     */
    public void showPinDialog(String title, String message, OcrCallback callback, String amount, String msisdn) {
        try {
            Bundle args = new Bundle();
            args.putString("number", this.activity.getMsisdn());
            args.putInt("requestId", 3);
            args.putString("title", title);
            args.putString("type", "Topup");
            args.putString("message", message);
            args.putString("requestTag", amount);
            args.putString("rechargeNumber", msisdn);
            args.putBoolean("issubaccount", isSubAccount());
            MPitesanTopupDialog fragment = MPitesanTopupDialog.newInstance(args);
            fragment.setListener(callback);
            fragment.show(getChildFragmentManager(), "dialog");
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Request id 0 checks the amount, stores the normalised target and opens the PIN dialog. Id 1
     * checks the amount and asks for card confirmation. Id 3 with non-null data forwards the PIN
     * dialog's HeaderMap to confirmation. Other ids are ignored.
     */
    @Override
    public void onDialogAction(int requestId, View view, String amount, Object data) {
        try {
            if (requestId == 0) {
                if (!isAmountAllowed(amount))
                    return;
                this.selectedMobile = AppUtils.validateAndNormalizeMsisdn(this.activity, this.mobileInput.getText().toString(), false);
                showPinDialog(getString(R.string.dialog_title_mpitesen), this.activity.getString(R.string.enjoy_50k_mpitesen, new Object[]{amount}), this, amount, this.selectedMobile);
            } else if (requestId == 1) {
                if (isAmountAllowed(amount))
                    confirmAmountDialog(amount);
            } else if (requestId == 3 && data != null) {
                confirmOtherTopUp((HeaderMap) data);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * A failed type 1 load hides the offer list.
     */
    @Override
    public void onDataError(String message, int type, JSONObject params) {
        if (type == 1)
            this.offerRecycler.setVisibility(View.GONE);
    }

    /**
     * A type 1 result is a JSONArray of images for the offer list. The list is shown only while
     * card mode is checked, but the adapter is filled anyway, so switching to card mode later can
     * show it.
     */
    @Override
    public void onDataLoaded(Object data, int type, boolean fromCache, String title, Object params, Object extra) {
        if (type == 1) {
            if (this.creditDebitRadio.isChecked()) {
                this.offerRecycler.setVisibility(View.VISIBLE);
            } else {
                this.offerRecycler.setVisibility(View.GONE);
            }
            this.offerAdapter.setImages((JSONArray) data);
            this.offerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds the view once and reuses rootView on later calls, so listeners, watchers and the
     * receiver are set up a single time per instance.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            AppUtils.toggleLanguage(this.activity);
            if (this.rootView == null) {
                this.rootView = inflater.inflate(R.layout.topup_native, container, false);
                this.rootView.findViewById(R.id.addNum).setOnClickListener(this);
                this.amountStatus = (TextView) this.rootView.findViewById(R.id.amountStatus);
                this.amountHint = (TextView) this.rootView.findViewById(R.id.amountHint);
                this.amountContainer = this.rootView.findViewById(R.id.amountContainer);
                this.amountStatus.setOnClickListener(this);
                this.amountHint.setOnClickListener(this);
                this.rootView.findViewById(R.id.scan).setOnClickListener(this);
                this.amountFlow = (FlowLayout) this.rootView.findViewById(R.id.amountFlow);
                this.voucherInput = (EditText) this.rootView.findViewById(R.id.voucher);
                this.amountInput = (EditText) this.rootView.findViewById(R.id.amountInput);
                this.moreLink = (CustomTextView) this.rootView.findViewById(R.id.more);
                this.moreLink.setOnClickListener(this);
                // The amount field's watcher later re-attaches itself through formatAmountDelayed;
                // the voucher field's watcher stays attached.
                addAmountWatcher(this.amountInput);
                addAmountWatcher(this.voucherInput);
                this.historyLink = (CustomTextView) this.rootView.findViewById(R.id.topuphistory);
                this.historyLink.setOnClickListener(this);
                this.voucherRadio = (RadioButton) this.rootView.findViewById(R.id.voucherRadio);
                this.mpitesenRadio = (RadioButton) this.rootView.findViewById(R.id.mpitesenRadio);
                this.creditDebitRadio = (RadioButton) this.rootView.findViewById(R.id.creditDebitRadio);
                this.primaryPanel = this.rootView.findViewById(R.id.amountselection);
                this.secondaryPanel = this.rootView.findViewById(R.id.voucherSection);
                this.mobileInput = (AutoCompleteTextView) this.rootView.findViewById(R.id.mno);
                ((RadioGroup) this.rootView.findViewById(R.id.tabs)).setOnCheckedChangeListener(this);
                // Checking voucher after the group listener is attached runs the voucher branch of
                // onCheckedChanged, which makes the voucher panel the initial state.
                this.voucherRadio.setChecked(true);
                registerReceivers();
                this.offerRecycler = (RecyclerView) this.rootView.findViewById(R.id.offersRecycle);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager((Context) this.activity);
                // Orientation 0 is horizontal, so offer images scroll sideways.
                linearLayoutManager.setOrientation(0);
                this.offerRecycler.setLayoutManager((RecyclerView.LayoutManager) linearLayoutManager);
                this.offerRecycler.setItemAnimator(new DefaultItemAnimator());
                this.offerAdapter = new ImageListAdapter2((Context) this.activity);
                this.offerRecycler.setAdapter((RecyclerView.Adapter) this.offerAdapter);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return this.rootView;
    }

    /**
     * Logs the page, then the source label against it, on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        Bundle args = getArguments();
        if (args != null)
            this.source = args.getString("source");
        AnalyticsLogger.getInstance().logPage(this.activity, "Top Up page", "");
        AnalyticsLogger.getInstance().logPage(this.activity, this.source, "Top Up page");
    }

    /**
     * Requests denominations with request code 1, whose response reaches onConfigResponse. It then
     * applies the arguments and sets the toolbar and links from source. "subaccount" gets a titled
     * toolbar with the history and support links hidden; any other value, or null, gets an
     * untitled toolbar with the links shown.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ApiRequests.getInstance().getTopUpDenominations(this.activity, this, 1);
        try {
            Bundle args = getArguments();
            if (args != null) {
                this.source = args.getString("source");
                readArguments(args);
            }
            if (this.source != null) {
                if (this.source.equalsIgnoreCase("subaccount")) {
                    this.listener.updateToolbar(R.color.transparent, true, true, this.activity.getString(R.string.hint_label_topup), R.drawable.image_others);
                    this.historyLink.setVisibility(View.GONE);
                    this.moreLink.setVisibility(View.GONE);
                } else {
                    this.listener.updateToolbar(R.color.transparent, false, true, "", R.drawable.image_others);
                    this.historyLink.setVisibility(View.VISIBLE);
                    this.moreLink.setVisibility(View.VISIBLE);
                }
            } else {
                this.listener.updateToolbar(R.color.transparent, false, true, "", R.drawable.image_others);
                this.historyLink.setVisibility(View.VISIBLE);
                this.moreLink.setVisibility(View.VISIBLE);
            }
            super.activity.showBanner(1, 51, null, this, true, false, false);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Mode switch. For mpitesen and card it clears the amount, hides the offer list, shows the
     * amount panel and redraws the buttons; for card the list is shown again if the adapter holds
     * images. The amount field is limited to digits, with a length of maxvalue's length plus one;
     * for example, maxvalue "500000" allows 7 characters, enough for "500,000". For voucher it
     * hides the amount container, shows and resets the hint, clears the voucher field and shows
     * the voucher panel.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        try {
            switch (checkedId) {
                case R.id.mpitesenRadio:
                case R.id.creditDebitRadio:
                    this.offerRecycler.setVisibility(View.GONE);
                    this.amountInput.setText("");
                    this.amountStatus.setBackground(ContextCompat.getDrawable((Context) this.activity, R.drawable.rectangtransparent));
                    showPrimaryPanel();
                    renderOfferButtons();
                    if (this.creditDebitRadio.isChecked() && this.offerAdapter.getImageCount() > 0)
                        this.offerRecycler.setVisibility(View.VISIBLE);
                    if (this.mpitesenRadio.isChecked()) {
                        this.amountContainer.setVisibility(View.VISIBLE);
                        this.amountHint.setVisibility(View.GONE);
                        if (this.mpitesenConfig != null) {
                            String max = this.mpitesenConfig.optString("maxvalue");
                            // Input type 2 is the numeric class, so a number keypad is requested.
                            this.amountInput.setInputType(2);
                            this.amountInput.setKeyListener(DigitsKeyListener.getInstance("1234567890"));
                            if (!TextUtils.isEmpty(max))
                                limitInputLength(this.amountInput, max.length() + 1);
                        }
                        break;
                    } else {
                        this.amountContainer.setVisibility(View.VISIBLE);
                        this.amountHint.setVisibility(View.GONE);
                        if (this.creditDebitConfig != null) {
                            String max = this.creditDebitConfig.optString("maxvalue");
                            this.amountInput.setInputType(2);
                            this.amountInput.setKeyListener(DigitsKeyListener.getInstance("1234567890"));
                            if (!TextUtils.isEmpty(max))
                                limitInputLength(this.amountInput, max.length() + 1);
                        }
                        break;
                    }
                case R.id.voucherRadio:
                    this.amountContainer.setVisibility(View.GONE);
                    this.amountHint.setVisibility(View.VISIBLE);
                    this.amountHint.setBackground(ContextCompat.getDrawable((Context) this.activity, R.drawable.rectangtransparent));
                    this.voucherInput.setText("");
                    showSecondaryPanel();
                    this.offerRecycler.setVisibility(View.GONE);
                    break;
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * amountStatus and amountHint both submit the current mode. Voucher validates the number and
     * then confirms. Mpitesen validates the number and amount, then opens the PIN dialog. Card
     * validates the amount, then confirms. The other ids open the contact picker, history,
     * scanner, support or a pack offer, or copy a tapped amount button into the field.
     */
    @Override
    public void onClick(View v) {
        try {
            String encryptedAmount;
            switch (v.getId()) {
                case R.id.amountStatus:
                case R.id.amountHint:
                    if (this.voucherRadio.isChecked()) {
                        this.selectedMobile = AppUtils.validateAndNormalizeMsisdn(this.activity, this.mobileInput.getText().toString(), true);
                        if (TextUtils.isEmpty(this.selectedMobile))
                            return;
                        confirmVoucherTopUp(this.selectedMobile);
                        break;
                    } else if (this.mpitesenRadio.isChecked()) {
                        this.selectedMobile = AppUtils.validateAndNormalizeMsisdn(this.activity, this.mobileInput.getText().toString(), true);
                        if (isAmountAllowed(this.amountInput.getText().toString().trim())) {
                            String title = getString(R.string.dialog_title_mpitesen);
                            String message = this.activity.getString(R.string.enjoy_50k_mpitesen, new Object[]{this.amountInput.getText().toString().trim()});
                            // The variable holds the trimmed amount text as typed, and that is
                            // what the PIN dialog receives.
                            encryptedAmount = this.amountInput.getText().toString().trim();
                            showPinDialog(title, message, this, encryptedAmount, this.selectedMobile);
                            break;
                        } else {
                            return;
                        }
                    } else if (this.creditDebitRadio.isChecked() && isAmountAllowed(this.amountInput.getText().toString())) {
                        confirmAmountDialog(this.amountInput.getText().toString().trim());
                        break;
                    }
                    break;
                case R.id.addNum:
                    requestContactsPermission();
                    break;
                case R.id.topuphistory:
                    this.activity.openTopUpHistory();
                    break;
                // The number is normalised before the camera request; an empty result stops here.
                // The scanner intent is told whether the target is "MyNumber" or "Anothernumber".
                case R.id.scan:
                    try {
                        this.selectedMobile = AppUtils.validateAndNormalizeMsisdn(this.activity, this.mobileInput.getText().toString(), true);
                        if (TextUtils.isEmpty(this.selectedMobile))
                            return;
                        this.activity.permissionLauncher.launch(new String[]{"android.permission.CAMERA"}, results -> {
                            if (!this.activity.allPermissionsGranted(results)) {
                                this.activity.showSnackbarResource(R.string.allow_permission);
                                return;
                            }
                            Intent scanIntent = this.activity.createScannerIntent();
                            scanIntent.putExtra("action", "scanner");
                            String from;
                            if (isMyNumber(this.selectedMobile)) {
                                from = "MyNumber";
                            } else {
                                from = "Anothernumber";
                            }
                            scanIntent.putExtra("from", from);
                            // A RESULT_OK scan is re-broadcast as "selfscan" with its content and
                            // origin, so the top-up itself happens in scanReceiver. Result code 1
                            // is passed to handleErrorCode with 2020.
                            this.activity.activityLauncher.launch(scanIntent, r -> {
                                if (r.getResultCode() == Activity.RESULT_OK) {
                                    Intent intent = new Intent();
                                    intent.setAction("com.pelnora.selfcare.selfscan");
                                    intent.putExtra("content", r.getData().getStringExtra("content"));
                                    intent.putExtra("from", r.getData().getStringExtra("from"));
                                    LocalBroadcastManager.getInstance((Context) this.activity).sendBroadcast(intent);
                                } else if (r.getResultCode() == 1) {
                                    this.activity.handleErrorCode(2020);
                                }
                            });
                        });
                    } catch (Exception e) {
                        AppLogger.logException(e);
                    }
                    break;
                // The tapped button's tag is lower-cased, with spaces and "ks" removed; for
                // example "10,000 Ks" becomes "10,000". It goes into the amount field, whose
                // watcher then reformats it and highlights the button.
                case R.id.amountItem:
                    try {
                        encryptedAmount = ((String) v.getTag()).toLowerCase().replace(" ", "").replace("ks", "");
                        this.amountInput.setText(encryptedAmount);
                        this.amountInput.requestFocus();
                        this.amountInput.setSelection(this.amountInput.getText().toString().length());
                    } catch (Exception e) {
                        AppLogger.logException(e);
                    }
                    break;
                case R.id.more:
                    this.activity.openSupport(true);
                    break;
                // A details button's tag is the offer JSON, handed to
                // PackActivationHandler.initOffer with type 4.
                case R.id.details_button:
                    try {
                        JSONObject json = (JSONObject) v.getTag();
                        (new PackActivationHandler(this.activity)).initOffer(4, json, "", "", "", false, null, "");
                    } catch (Exception e) {
                        AppLogger.logException(e);
                    }
                    break;
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Errors for the config request, code 1, go to the parent class's handling; errors for any
     * other request show the message in a snackbar.
     */
    @Override
    public void onError2(int reqCode, String message) {
        try {
            if (reqCode != 1) {
                this.activity.showSnackbar(message);
            } else {
                super.onError2(reqCode, message);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Removes the broadcast receiver, matching its registration in onCreateView.
     */
    @Override
    public void onDetach() {
        unregisterReceivers();
        super.onDetach();
    }

    /**
     * When shown again, reapplies the source-dependent toolbar and links as onViewCreated does,
     * highlights tab 1 and updates the drawer with false.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        try {
            super.onHiddenChanged(hidden);
            if (!hidden) {
                if (this.source != null) {
                    if (this.source.equalsIgnoreCase("subaccount")) {
                        this.listener.updateToolbar(R.color.transparent, true, true, this.activity.getString(R.string.hint_label_topup), R.drawable.image_others);
                        this.historyLink.setVisibility(View.GONE);
                        this.moreLink.setVisibility(View.GONE);
                    } else {
                        this.listener.updateToolbar(R.color.transparent, false, true, "", R.drawable.image_others);
                        this.historyLink.setVisibility(View.VISIBLE);
                        this.moreLink.setVisibility(View.VISIBLE);
                    }
                } else {
                    this.listener.updateToolbar(R.color.transparent, false, true, "", R.drawable.image_others);
                    this.historyLink.setVisibility(View.VISIBLE);
                    this.moreLink.setVisibility(View.VISIBLE);
                }
                this.activity.highlightTab(1);
                this.activity.updateDrawer(false);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }
}
