/*
 * Runs a balance-transfer screen: the user enters a recipient number and an amount, and on
 * confirmation the code sends a send-credit request. onCreate reads the sub-account list and a
 * preset number from the fragment arguments. onCreateView binds the views, reads the current
 * balance and the min/max limits from stored preferences, and attaches text watchers that switch
 * the submit button's look. A submit click checks the amount against the limits and the balance,
 * normalizes the number and opens a confirmation dialog. That dialog's action 2 calls sendCredit,
 * whose reply reaches handleTransferResponse through onApiResponse; local broadcasts reload the
 * limits or the balance while the screen is alive.
 */
package com.pelnora.selfcare.rfgaemtns;

import androidx.core.text.HtmlCompat;

import app.adapters.ContactAdapter2;

import app.core.AnalyticsEvents;
import app.core.AppStringsManager;
import app.core.ImageLoader;
import app.core.SecurePrefs;
import app.core.TypefaceCache;

import app.network.ApiRequest;

import ApiCallbacks.ActionListener;
import ApiCallbacks.ResponseListener;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import models.ContactInfo;

import androidx.core.content.ContextCompat;
import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.scroll.RiseNumberTextView;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.XMLReader;

/**
 * Serves as its own API response listener, click listener and dialog action listener: the
 * confirmation dialog reports back through onEvent, and the send-credit request reports through
 * onApiResponse and onError2.
 */
public class BalanceTransfer extends Parent implements ResponseListener, View.OnClickListener, ActionListener {
    /**
     * Stays null when the "subaccounts" argument is empty or fails to parse; read by the
     * suggestion setup and by isSubAccount.
     */
    private JSONArray subAccounts;
    private ContactAdapter2 suggestionAdapter;
    private AutoCompleteTextView mobileNumberField;
    private EditText amountField;
    private TextView submitButton;
    private TextView chargeText;
    private TextView descriptionText;
    /**
     * Kept after every transfer reply, success or failure, so dialog action 20 can pass the same
     * response to processResponse again.
     */
    private JSONObject lastResponse;
    private RiseNumberTextView balanceView;
    /**
     * Posts the delayed amount reformatting in formatAmountField on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Starts as the preset number from the arguments; onClick replaces it with the normalized
     * number, and sendCredit sends that value.
     */
    private String recipientNumber = "";
    /**
     * Holds the amount text as typed, for example "5,000", once onClick accepts it; it fills the
     * (AMOUNT) placeholder.
     */
    private String transferAmount = "";
    /**
     * Used only until loadPromoDetails finds a non-blank "maxamount" or "minamount" in the stored
     * promo details.
     */
    private long maxAmount = 10000;
    private long minAmount = 500;
    /**
     * A template containing (MSISDN), (CHARGEMSG) and (AMOUNT); when it is empty, onClick uses a
     * string resource instead.
     */
    private String confirmMessage = "";

    /**
     * A null array is stored as an empty string, which onCreate treats as having no sub-accounts.
     */
    public static BalanceTransfer newInstance(JSONArray subAccountsArray, String phoneNumber) {
        BalanceTransfer fragment = new BalanceTransfer();
        Bundle args = new Bundle();
        if (subAccountsArray != null) {
            args.putString("subaccounts", subAccountsArray.toString());
        } else {
            args.putString("subaccounts", "");
        }
        args.putString("mobileno", phoneNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Handles the response from the transfer API.
     * On success shows the game dialog for a game offer, else the promo dialog;
     * otherwise shows the failure message.
     */
    private void handleTransferResponse(Object responseObj) {
        // A null reply is ignored without any dialog.
        if (responseObj == null) return;
        try {
            lastResponse = new JSONObject(responseObj.toString());

            // On success the response goes to the activity first and the balance state is
            // refreshed before any dialog opens.
            if (AppUtils.isStatusSuccess(lastResponse)) {
                activity.processResponse(lastResponse, null, false);
                activity.refreshBalanceState();

                JSONObject gameDetails = lastResponse.optJSONObject("gamePlayDetails");
                // The game dialog opens only when "gamePlayDetails" exists and has a non-empty
                // "gameurl"; otherwise the status text appears in a dialog that carries the
                // "promo" object.
                if (gameDetails != null && !TextUtils.isEmpty(gameDetails.optString("gameurl"))) {
                    activity.showGameDialog(2131231473,
                            "",
                            gameDetails.optString("conmsg"),
                            800, gameDetails.optString("buttonplay"), gameDetails.optString("buttonskip"), activity, gameDetails, gameDetails, lastResponse.optJSONObject("promo"), lastResponse.optString("status_desc"));
                } else {
                    activity.showMessageDialogWithPayload(2131231474,
                            "",
                            lastResponse.optString("status_desc"),
                            20,
                            getString(2131952379),
                            "",
                            null,
                            null,
                            lastResponse.optJSONObject("promo"),"Balance_transfer_promoclick","",false);
                }
                // Clearing both fields fires the text watchers, which leave the submit button
                // looking disabled for the next transfer.
                mobileNumberField.setText("");
                amountField.setText("");
                activity.markForRefresh("balancetransfer");
            } else {
                JSONObject params = new JSONObject();
                params.put("Number", activity.getMsisdn());
                params.put("Amount", transferAmount);
                params.put("Bnumber", recipientNumber);
                params.put("Faield_reason", lastResponse.optString("status_desc"));
                // On failure the entered number and amount stay in place for a retry, and the
                // dialog shows the server's "status_desc" with no listener attached.
                activity.showMessageDialog(2131231475,
                        "",
                        lastResponse.optString("status_desc"),
                        20,
                        getString(2131952379),
                        "",
                        null,
                        null);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Adds a text watcher to the amount field that checks
     * the entered amount is within the allowed range.
     */
    private void addAmountWatcher(EditText amountEditText) {
        try {
            amountEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    try {
                        // Strips every non-digit, so the comma-formatted text "12,345" becomes
                        // "12345" before it is parsed.
                        String enteredAmount = amountField.getText().toString().trim().replaceAll("[^0-9]", "");
                        // An empty field disables the button; the watcher is detached first so the
                        // reformatting setText cannot call this method again, and
                        // formatAmountField attaches it again.
                        if (enteredAmount.length() == 0) {
                            setButtonEnabled(false);
                            amountField.removeTextChangedListener(this);
                            formatAmountField();
                            return;
                        }
                        // A number too large for int makes parseInt throw; the catch logs it and
                        // leaves the button unchanged.
                        long amount = Integer.parseInt(enteredAmount);
                        // With the defaults 500 and 10000, an entry of 300 or 20000 disables the
                        // button, and 5000 passes on to the number check.
                        if(amount > maxAmount || amount < minAmount){
                            setButtonEnabled(false);
                            amountField.removeTextChangedListener(this);
                            formatAmountField();
                            return;
                        }

                        // An amount in range is also reformatted, which is how the commas appear
                        // while the user types.
                        amountField.removeTextChangedListener(this);
                        formatAmountField();

                        // The button looks enabled only when the amount is in range and the number
                        // normalizes to a non-empty value; the check passes false, whereas onClick
                        // passes true.
                        if (TextUtils.isEmpty(AppUtils.validateAndNormalizeMsisdn(activity, mobileNumberField.getText().toString().trim(), false))) {
                            setButtonEnabled(false);
                        } else {
                            setButtonEnabled(true);
                        }
                    } catch (Exception e) {
                        AppLogger.logException(e);
                    }
                }
            });

        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Adds a text watcher to the phone number field to switch the submit button state.
     */
    private void addAmountEnableWatcher(EditText phoneEditText) {
        try {
            phoneEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    try {
                        // Each failing check disables the button, and only a pass of all three
                        // enables it.
                        boolean enable = true;
                        String enteredAmount = amountField.getText().toString().trim().replaceAll("[^0-9]", "");
                        if (enteredAmount.length() == 0) {
                            enable = false;
                            setButtonEnabled(false);
                        }
                        // After an empty amount the button is already disabled; parseInt("") then
                        // throws into the catch, so the later checks do not run.
                        long amount = Integer.parseInt(enteredAmount);
                        if(amount > maxAmount || amount < minAmount){
                            enable = false;
                            setButtonEnabled(false);
                        }

                        if (TextUtils.isEmpty(AppUtils.validateAndNormalizeMsisdn(activity, mobileNumberField.getText().toString().trim(), false))) {
                            enable = false;
                            setButtonEnabled(false);
                        }
                        if (enable) {
                            setButtonEnabled(true);
                        }
                    } catch (Exception e) {
                        AppLogger.logException(e);
                    }
                }
            });

        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Processes the phone number of the contact selected from the contact picker.
     */
    private void onContactPicked(Intent intent) {
        // Declared outside the try so the catch can close it as well.
        Cursor cursor = null;
        try {
            Uri data = intent.getData();
            if (data == null) return;
            cursor = activity.getContentResolver().query(data, null, null, null, null);
            if (cursor == null) return;
            cursor.moveToFirst();
            // Reads the "data1" column from the first row of the picked contact's data.
            String phone = cursor.getString(cursor.getColumnIndex("data1"));
            if (!TextUtils.isEmpty(phone)) {
                // Strips spaces, dashes, parentheses and plus signs, so "(09) 123-456-789" becomes
                // "09123456789".
                phone = phone.replace(" ", "")
                        .replace("-", "")
                        .replace("(", "")
                        .replace("(", "")
                        .replace(")", "")
                        .replace(")", "")
                        .replace("+", "");
            }
            // A null phone from the cursor skips the cleanup above, and trim() then throws. The
            // catch ends the method and closes the cursor.
            phone = phone.trim();
            // An empty or non-numeric result shows a snackbar and clears the field.
            if (phone.length() == 0 || !activity.isNumeric(phone)) {
                activity.showSnackbarResource(2131952960);
                mobileNumberField.setText("");
                cursor.close();
                return;
            }

            // Accepted shapes are 10 digits, 11 digits starting with "0", or 12 digits starting
            // with "95"; "09123456789" is 11 digits starting with "0", so it goes into the field
            // as is.
            if (phone.length() == 10) {
                mobileNumberField.setText(phone);
            } else if (phone.length() == 11 && phone.startsWith("0")) {
                mobileNumberField.setText(phone);
            } else if (phone.length() == 12 && phone.startsWith("95")) {
                mobileNumberField.setText(phone);
            } else if (phone.length() == 13 && phone.startsWith("+95")) {
                phone = phone.substring(1);
                mobileNumberField.setText(phone);
            } else {
                // Any other length is rejected with the same snackbar, and the field is cleared.
                activity.showSnackbarResource(2131952960);
                mobileNumberField.setText("");
            }
            cursor.close();
        } catch (Exception e) {
            if (cursor != null) cursor.close();
            AppLogger.logException(e);
        }
    }

    /**
     * Shows the submit button as active or inactive by switching its background.
     */
    private void setButtonEnabled(boolean enabled) {
        // Only the background changes; the click listener stays active, so onClick repeats every
        // check itself.
        try {
            if (enabled) {
                submitButton.setBackground(ContextCompat.getDrawable(activity, 2131230957));
            } else {
                submitButton.setBackground(ContextCompat.getDrawable(activity, 2131230955));
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * After a short delay formats the amount (e.g., adds commas)
     * and attaches the amount watcher again.
     */
    private void formatAmountField() {
        try {
            // The 50 ms delay lets the current text change finish before the field is rewritten.
            mainHandler.postDelayed(() -> {
                String raw = amountField.getText().toString().replaceAll("[^0-9]", "");

                if (!TextUtils.isEmpty(raw)) {
                    // The US locale groups thousands with commas, for example 1234567 becomes
                    // "1,234,567".
                    String formatted = NumberFormat.getInstance(new Locale("en", "US"))
                            .format(Integer.parseInt(raw));
                    if (amountField != null) {
                        amountField.setText(formatted);
                        // Moves the cursor to the end, because setText would otherwise reset it.
                        amountField.setSelection(amountField.getText().toString().length());
                        // Attaches the watcher again only after setText, so the formatting does
                        // not start another round of watching.
                        addAmountWatcher(amountField);
                    }

                } else {
                    // An empty field still gets its watcher back, or later typing would no longer
                    // be checked.
                    addAmountWatcher(amountField);
                }
            }, 50);

        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Checks if the entered mobile number belongs to a sub-account.
     */
    private boolean isSubAccount() {
        // Compares each stored "mobileno" with the raw field text, ignoring case; the match is on
        // the exact string, so "09…" and "959…" forms of one number do not match.
        if (subAccounts == null || subAccounts.length() == 0) return false;
        for (int i = 0; i < subAccounts.length(); i++) {
            JSONObject subAccount = subAccounts.optJSONObject(i);
            if (subAccount != null && subAccount.optString("mobileno").equalsIgnoreCase(mobileNumberField.getText().toString())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            String subAccountsJson = args.getString("subaccounts");
            // The preset number is read even when there is no sub-account list.
            recipientNumber = args.getString("mobileno");
            if (subAccountsJson != null && !subAccountsJson.isEmpty()) {
                try {
                    // A malformed list is logged and subAccounts stays null, which turns off
                    // suggestions and the sub-account flag.
                    subAccounts = new JSONArray(subAccountsJson);
                } catch (JSONException e) {
                    AppLogger.logException(e);
                }
            }
        }
    }

    /**
     * Set from stored preferences in updateBalanceDisplay; onClick refuses any amount above it.
     */
    private int currentBalance = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Applies the language setting before inflating, so the layout's strings use it.
        AppUtils.toggleLanguage(activity);
        View rootView = inflater.inflate(2131558559, container, false);
        try {
            AnalyticsEvents.getInstance().sendPageview(activity, "Balance Transfer");
            // Initialize UI components
            mobileNumberField = (AutoCompleteTextView) rootView.findViewById(R.id.edit_transfer_mobile);

            if (recipientNumber != null && !recipientNumber.isEmpty()) {
                mobileNumberField.setText(recipientNumber);
            }
            // Suggestions are set up only when at least one sub-account was parsed.
            if (subAccounts != null && subAccounts.length() > 0) {
                setupSubAccountSuggestions();
            }

            amountField = (EditText) rootView.findViewById(R.id.edit_transfer_amount);
            submitButton = (TextView) rootView.findViewById(R.id.action_next);
            chargeText = (TextView) rootView.findViewById(R.id.txt_messagealert);
            descriptionText = rootView.findViewById(R.id.txt_calldescription);
            // Set listeners
            rootView.findViewById(R.id.img_contactpick).setOnClickListener(this);
            submitButton.setOnClickListener(this);
            balanceView = rootView.findViewById(R.id.txtV_accountbalance);
            // Must run after balanceView is bound, because it writes to that view.
            updateBalanceDisplay();

            // The button starts out looking disabled until the watchers see a valid amount and
            // number.
            setButtonEnabled(false);
            // Needs chargeText and descriptionText already bound; it also replaces minAmount and
            // maxAmount before the watchers first use them.
            loadPromoDetails();
            addAmountWatcher(amountField);
            // Typing in the number field re-runs the full amount and number check.
            addAmountEnableWatcher(mobileNumberField);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Removes the receiver registered in onViewCreated; any failure is only logged.
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(updateReceiver);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        try {
            super.onHiddenChanged(hidden);
            if (!hidden) {
                // Sets the toolbar again each time this fragment becomes visible, with the same
                // values used in onViewCreated.
                listener.updateToolbar(2131101226,
                        true,
                        true,
                        AppStringsManager.getInstance().getStringOrResource(activity, "balancetransfer", 2131951718),
                        2131230868);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {

            // Unregistering before registering keeps a recreated view from leaving the receiver
            // registered twice.
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.pelnora.selfcare.pf");
            filter.addAction("com.pelnora.selfcare.pf.bal");
            (LocalBroadcastManager.getInstance(activity)).unregisterReceiver(updateReceiver);
            (LocalBroadcastManager.getInstance(activity)).registerReceiver(updateReceiver, filter);
            // Show the balance transfer header

            listener.updateToolbar(2131101226,
                    true,
                    true,
                    AppStringsManager.getInstance().getStringOrResource(activity, "balancetransfer", 2131951718),
                    2131230868);

            JSONObject paramsObject = new JSONObject();
            paramsObject.put("Number", activity.getMsisdn());
            paramsObject.put("Network", activity.getDeviceInfo());

            // Notifies the activity once setup is done; exceptions raised earlier in this block
            // skip this call.
            activity.onScreenShown();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }


    @Override
    public void onApiResponse(int requestId, Object responseObj, boolean fromCache, Object obj) {
        try {
            // Every reply is treated as the transfer reply, since sendCredit is the only request
            // this fragment sends.
            handleTransferResponse(responseObj);
        } catch (Exception e) {
            AppLogger.logException(e);
        }

    }

    @Override
    public void onError2(int requestId, String errorMessage) {
        super.onError2(requestId, errorMessage);
        // Request id 2 is the one sendCredit uses, so only a failed transfer shows this titled
        // error.
        if (requestId == 2) {
            activity.showTitledMessage(getString(2131951953), errorMessage);
        }
    }

    @Override
    public void onEvent(int actionId, Object object) {
        try {
            // Action 1 sends a back-key press to the activity.
            if (actionId == 1) {
                activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
            } else if (actionId == 2) {
                // Sends the normalized number saved by onClick and the amount with its commas
                // removed.
                sendCredit(recipientNumber, amountField.getText().toString().replaceAll("[^0-9]", ""));
                JSONObject paramsObject = new JSONObject();
                paramsObject.put("Number", activity.getMsisdn());
                paramsObject.put("Amount", transferAmount);
                paramsObject.put("Bnumber", recipientNumber);
            }else if (actionId == 20) {
                // Action 20 hands the stored transfer response back to the activity.
                if (lastResponse != null)
                activity.processResponse(lastResponse, null, true);
            }
        } catch (JSONException e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onStatusEvent(int actionId, Object object) {
        try {
            // Action 2 here triggers no request; only onEvent sends the credit.
            if (actionId == 2) {
                JSONObject paramsObject = new JSONObject();
                paramsObject.put("Number", activity.getMsisdn());
                paramsObject.put("Amount", transferAmount);
                paramsObject.put("Bnumber", recipientNumber);
            } else if (actionId == 20) {
                if (lastResponse != null)
                activity.processResponse(lastResponse, null, true);
            }

        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * The "pf" action reloads limits, charge and description; "pf.bal" reloads the shown balance.
     */
    private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || intent == null)
                return;

            // Null actions are ignored, and the actions match without regard to case.
            if (intent.getAction() != null && intent.getAction().equalsIgnoreCase("com.pelnora.selfcare.pf")) {
                loadPromoDetails();
            } else if (intent.getAction() != null && intent.getAction().equalsIgnoreCase("com.pelnora.selfcare.pf.bal")) {
                updateBalanceDisplay();
            }

        }
    };

    @Override
    public void onClick(View v) {
        try {
            if (v.getId() == R.id.img_contactpick) {
                requestContactsPermission();
            } else if (v.getId() == R.id.action_next) {
                // The amount keeps its commas here so it can be shown in the confirmation text.
                String amountString = amountField.getText().toString().trim();
                transferAmount = transferAmount.toLowerCase().replace("ks", "").replace(",", "").replace(" ", "");
                transferAmount = transferAmount.trim();
                // An empty amount shows a message that includes the min and max limits.
                if (amountString.length() == 0) {
                    activity.showTitledMessage(getString(2131951953), getString(2131952442, "" + minAmount, "" + maxAmount));
                    return;
                }



                // Compares the digits only, for example "5,000" gives 5000, which passes the
                // defaults 500 to 10000.
                int inputAmount = Integer.parseInt(amountField.getText().toString().replaceAll("[^0-9]", ""));
                if (maxAmount < inputAmount || minAmount > inputAmount) {
                    activity.showTitledMessage(getString(2131951953), getString(2131952450, "" + minAmount, "" + maxAmount, "" + minAmount, "" + maxAmount));
                    return;
                }
                transferAmount = amountString.trim();

                // The amount must not exceed the balance read from preferences; 6000 against a
                // balance of 5000 stops here.
                if (inputAmount > currentBalance) {
                    try {
                        activity.showTitledMessage(getString(2131951953), AppStringsManager.getInstance().getStringOrResource(activity, "yhibttptuatal", 2131952962));
                    } catch (Exception e) {
                        AppLogger.logException(e);
                    }
                    return;
                }

                // Normalize MSISDN
                recipientNumber = AppUtils.validateAndNormalizeMsisdn(activity, mobileNumberField.getText().toString().trim(), true);
                if (TextUtils.isEmpty(recipientNumber)) return;

                String message = confirmMessage.length() > 0
                        ? confirmMessage
                        : getString(2131951830);

                // With recipient "959123456789", charge text "50" and amount "5,000", each
                // placeholder is replaced by the local form of the number, "50" and "5,000".
                message = message.replace("(MSISDN)", activity.toLocalNumber(recipientNumber))
                        .replace("(CHARGEMSG)", chargeText.getText().toString())
                        .replace("(AMOUNT)", transferAmount);

                // confirmation dialog; the choice comes back through onDialogAction / onSecondaryAction
                activity.showMessageDialog(2131231471, "", message, 2, getString(2131951831), getString(2131951760), this, null);

                JSONObject paramsObject = new JSONObject();
                paramsObject.put("Number", activity.getMsisdn());
                paramsObject.put("Amount", amountField.getText().toString().replaceAll("[^0-9]", ""));
                paramsObject.put("Bnumber", recipientNumber);

            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }

    }

    private void requestContactsPermission
            () {
        // The permission result comes back through the lambda below, not through a fragment
        // callback.
        String[] permissions = {Manifest.permission.READ_CONTACTS};
        (activity.permissionLauncher).launch(permissions, (Map<String, Boolean> resultsMap) -> {
            // The contact picker opens only when every requested permission is granted.
            if (activity.allPermissionsGranted(resultsMap)) {
                Intent intentPick = ImageLoader.getInstance().createContactPickIntent(activity);
                // A null pick intent leaves the screen unchanged.
                if (intentPick != null) {
                    activity.activityLauncher.launch(intentPick, (result) -> {
                        // Called after the contact picker closes. Check for OK and process the phone number.
                        try {
                            // A cancelled picker leaves the number field as it was.
                            if (result.getResultCode() == Activity.RESULT_OK) {
                                onContactPicked(result.getData());
                            }
                        } catch (Exception e) {
                            AppLogger.logException(e);
                        }
                    });
                }
                return;
            } else {
                // A denied permission only shows a snackbar.
                activity.showSnackbarResource(2131952786);
            }
        });

    }


    /**
     * Sends credit (balance transfer) request.
     */
    private void sendCredit(String mobileNumber, String amount) {
        try {
            String jsonPayload;
            // "issubacc" is "1" when the typed number matches a stored sub-account; the other
            // fields are the same in both payloads.
            if (isSubAccount()) {
                jsonPayload = "{\"issubacc\":\"1\",\"lang\":\"" + activity.getLanguage() + "\",\"channel\":\"ODP\",\"credits\":\"" + amount + "\",\"tomsisdn\":\"" + mobileNumber + "\",\"usertype\":\"0\"}";
            } else {
                jsonPayload = "{\"issubacc\":\"0\",\"lang\":\"" + activity.getLanguage() + "\",\"channel\":\"ODP\",\"credits\":\"" + amount + "\",\"tomsisdn\":\"" + mobileNumber + "\",\"usertype\":\"0\"}";
            }

            ApiRequest request = new ApiRequest(activity, this);
            // Request id 2 links this request to the error check in onError2; the reply arrives in
            // onApiResponse.
            request.sendRequest(2, "sendcredit", jsonPayload);

        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Sets up suggestion list for prepaid sub-account phone numbers in the mobile input field.
     */
    private void setupSubAccountSuggestions() {
        try {
            // Suggestions appear once two characters are typed.
            mobileNumberField.setThreshold(2);
            List<ContactInfo> contactSuggestions = new ArrayList<>();
            for (int i = 0; i < subAccounts.length(); i++) {
                JSONObject subAccount = subAccounts.getJSONObject(i);
                // opt returns null when "type" is missing, and such an entry is skipped.
                if ("prepaid".equals(subAccount.opt("type"))) {
                    // Only "prepaid" entries become suggestions, built from their name and mobile
                    // number.
                    contactSuggestions.add(new ContactInfo(subAccount.optString("name"), subAccount.optString("mobileno")));
                }
            }
            suggestionAdapter = new ContactAdapter2(activity, contactSuggestions);
            mobileNumberField.setAdapter(suggestionAdapter);
            mobileNumberField.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) ->{
                ContactInfo selected = (ContactInfo) parent.getItemAtPosition(position);
                // Putting the chosen number in the field fires the number watcher, which rechecks
                // the button state.
                mobileNumberField.setText(selected.getPhone());
                mobileNumberField.setSelection(mobileNumberField.getText().toString().length());
            });
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Updates the balance amount displayed on the screen (from stored prefs).
     */
    private void updateBalanceDisplay() {
        try {
            balanceView.setTypeface(TypefaceCache.getInstance(activity).getBoldFontForLanguage());
            String balanceStr = SecurePrefs.getInstance(activity).getString("current_balance");
            // A missing balance counts as 0, which makes onClick refuse any amount; a non-integer
            // value makes parseInt throw, and currentBalance keeps its old value.
            currentBalance = Integer.parseInt(TextUtils.isEmpty(balanceStr) ? "0" : balanceStr);
            // Animates the view toward the new balance.
            balanceView.setTargetNumber(currentBalance).start();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Loads promo details (charges, min/max amount, confirmation message)
     * from stored preferences and updates UI.
     */
    private void loadPromoDetails() {
        try {
            String promoJson = SecurePrefs.getInstance(activity).getString("pdetails");
            // Nothing changes when no promo details are stored.
            if (promoJson.length() > 0) {
                JSONObject promoDetails = new JSONObject(promoJson);
                // Values are applied only when the stored "status_code" is "0".
                if (promoDetails.optString("status_code").equalsIgnoreCase("0")) {
                    String charge = promoDetails.optString("price");
                    // When "price" is blank, the charge is read from the "pirce" key.
                    charge = charge.trim().length() == 0 ? promoDetails.optString("pirce") : charge;
                    chargeText.setText(charge);

                    String minAmountPref = promoDetails.optString("minamount").trim();
                    // A blank value keeps the current limit; a non-numeric one throws, the catch
                    // logs it, and the later fields are not applied.
                    minAmount = minAmountPref.length() > 0 ? Long.parseLong(minAmountPref) : minAmount;

                    String maxAmountPref = promoDetails.optString("maxamount").trim();
                    maxAmount = maxAmountPref.length() > 0 ? Long.parseLong(maxAmountPref) : maxAmount;

                    confirmMessage = promoDetails.optString("confirmmsg").trim();
                    // "longdesc" is shown as HTML, with list tags passed to ListTagHandler.
                    if (promoDetails.has("longdesc")) {
                        descriptionText.setText(HtmlCompat.fromHtml(promoDetails.optString("longdesc"),
                                0, null, new ListTagHandler()));
                    }
                }
            }

        } catch (Exception e) {
            AppLogger.logException(e);
        }

    }

    /**
     * Adds a newline after a closing ul and puts a newline, tab and bullet before each li, so
     * "<ul><li>A</li><li>B</li></ul>" appears as two bulleted lines followed by a line break.
     */
    public class ListTagHandler implements Html.TagHandler {
        @Override
        public void handleTag(final boolean opening, final String tag, final Editable output,
                              final XMLReader xmlReader) {
            if (tag.equals("ul") && !opening) output.append("\n");
            if (tag.equals("li") && opening) output.append("\n\t•");
        }
    }
}
