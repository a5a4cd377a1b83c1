/*
 * Collects a target mobile number and an amount for a balance transfer, checks them on every edit
 * and on submit, and asks the server to send an OTP before handing off to the OTP dialog. Typing
 * in either field runs validateAmount, which colours the amount field and switches the submit
 * button between two backgrounds. A submit tap runs validateTransfer, which stores the normalized
 * number in mobileNo, and then sends request 1. A successful response opens
 * VerifyMobileOTPBalanceTransferDialog with mobileNo and the cleaned amount, then clears and
 * dismisses this dialog. The balance display and the min/max limits are read from SecurePrefs and
 * reloaded when either of two local broadcasts arrives.
 */
package com.pelnora.selfcare.dialogfragments;

import ApiCallbacks.ActionListener;
import ApiCallbacks.ResponseListener;

import app.core.AnalyticsEvents;
import app.core.ApiRequests;
import app.core.AppStringsManager;
import app.core.SecurePrefs;
import app.core.TypefaceCache;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.scroll.RiseNumberTextView;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own API listener, where request 1 is the OTP send. It is also the action listener
 * passed to message dialogs and to the OTP dialog, and its onEvent and onStatusEvent callbacks do
 * nothing.
 */
public class BalanceTransferDialog extends BaseDialog implements ResponseListener, View.OnClickListener, ActionListener {
    AutoCompleteTextView mobileNumberInput;
    private EditText amountInput;
    private TextView priceText;
    private TextView transferButton;
    private RiseNumberTextView balanceView;
    Pelnora activity;
    /**
     * Starts as the mobileno argument and prefills the number field. validateTransfer overwrites
     * it with the normalized number that the OTP dialog later receives.
     */
    private String mobileNo = "";
    /**
     * Holds the cleaned amount text: lowercased, with "ks", commas and spaces removed, so "1,500"
     * is kept as "1500". This string, not a parsed number, is what goes to the OTP dialog.
     */
    private String amount = "";
    /**
     * Inclusive transfer limits. updatePackageDetails replaces each one only when the stored
     * details carry a non-empty value for it.
     */
    private long maxAmount = 10000, minAmount = 500;

    /**
     * Registered in onViewCreated and unregistered in onDetach. The "pf" action reloads the price
     * and limits, and the "pf.bal" action restarts the balance animation.
     */
    private final BroadcastReceiver balanceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null && intent.getAction().equalsIgnoreCase("com.pelnora.selfcare.pf")) {
                updatePackageDetails();
            } else if (intent.getAction() != null && intent.getAction().equalsIgnoreCase("com.pelnora.selfcare.pf.bal")) {
                updateBalance();
            }
        }
    };

    /**
     * Re-runs the amount check when the number changes, because the button's active look depends
     * on both fields.
     */
    TextWatcher mobileTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            // Passing null keeps an empty amount field from being painted as an error just because
            // the number was edited.
            validateAmount(null);

        }
    };

    // Activity result launcher for permission
    private final ActivityResultLauncher<String> contactPermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(), new ContactPermissionCallback(this)
    );


    /**
     * Returns true only when the cleaned amount is empty. A non-null amountStr means the amount
     * field itself changed, and only then is an empty amount painted as an error. For a non-empty
     * amount, the range check sets the field colours. Example with the default limits: "1,500"
     * parses to 1500, which is within 500..10000, so the field is shown as valid.
     */
    private boolean validateAmount(String amountStr) {

        // Normalized with the flag set to false here, while the submit path passes true.
        String btMsisdn = AppUtils.normalizeMsisdnWithDialog(activity, mobileNumberInput.getText().toString(), false, 1);
        amount = amountInput.getText().toString();
        amount = amount.toLowerCase().replace("ks", "").replace(",", "").replace(" ", "");
        amount = amount.trim();


        if (TextUtils.isEmpty(amount)) {
            if (amountStr != null) {
                amountInput.setBackgroundResource(2131231130);
                priceText.setTextColor(ContextCompat.getColor(activity, 2131101226));
            }
            transferButton.setBackgroundResource(2131230955);
            return true;
        }

        amountInput.setBackgroundResource(2131231687);
        priceText.setTextColor(ContextCompat.getColor(activity, 2131099717));

        // This parses the raw field with every non-digit removed, not the cleaned string. A value
        // that cannot be parsed counts as out of range.
        long parsedAmount = parseAmount(amountInput.getText().toString());

        if (parsedAmount <= maxAmount && parsedAmount >= minAmount) {
            amountInput.setBackgroundResource(2131231687);
            priceText.setTextColor(ContextCompat.getColor(activity, 2131099717));
            transferButton.setBackgroundResource(2131230957);
        } else {
            amountInput.setBackgroundResource(2131231130);
            priceText.setTextColor(ContextCompat.getColor(activity, 2131101226));
            transferButton.setBackgroundResource(2131230955);
        }

        // This second decision overrides the button background chosen just above, so an in-range
        // amount with a number that isFragmentListed rejects still leaves the button inactive.
        if (AppUtils.isFragmentListed(activity, btMsisdn) && parsedAmount <= maxAmount && parsedAmount >= minAmount && !TextUtils.isEmpty(amount)) {
            transferButton.setBackgroundResource(2131230957);
        } else {
            transferButton.setBackgroundResource(2131230955);
        }
        return false;
    }

    /**
     * Returns true when the transfer must stop and false when it may proceed. Each stop comes
     * either from an empty normalization result or from a message dialog that has this fragment as
     * its listener. On success, the normalized number is left in mobileNo for the later OTP step.
     */
    private boolean validateTransfer() {
        String btMsisdn = AppUtils.normalizeMsisdnWithDialog(activity, mobileNumberInput.getText().toString(), true, 1);
        if (TextUtils.isEmpty(btMsisdn)) {
            return true;
        }

        if (!AppUtils.isFragmentListed(activity, btMsisdn)) {
            activity.showMoaDialog(-1, 2131231253, activity.getString(2131952095), activity.getString(2131952946), 1, AppStringsManager.getInstance().getStringOrResource(getContext(), "okay", 2131952380), "", this, null, true);
            return true;
        }
        mobileNo = AppUtils.validateAndNormalizeMsisdn(activity, mobileNumberInput.getText().toString(), true);
        if (TextUtils.isEmpty(mobileNo)) {
            return true;
        }

        // Both sides pass through validateAndNormalizeMsisdn, so the user's own number is compared
        // in the same form as the target, and a match stops the transfer with a message dialog.
        if (mobileNo.equalsIgnoreCase(AppUtils.validateAndNormalizeMsisdn(activity, activity.getMsisdn(), false))) {
            activity.showMoaDialog(-1, 2131231253, activity.getString(2131952095), activity.getString(2131952943), 1, AppStringsManager.getInstance().getStringOrResource(getContext(), "okay", 2131952380), "", this, null, true);
            return true;
        }

        return false;
    }

    /**
     * Failures, such as requireContext throwing when no context is attached, are logged and leave
     * the button unchanged.
     */
    private void setTransferButtonBackground(boolean isEnabled) {
        try {
            if (isEnabled) {
                transferButton.setBackground(ContextCompat.getDrawable(requireContext(), 2131230957));
            } else {
                transferButton.setBackground(ContextCompat.getDrawable(requireContext(), 2131230955));
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Stores subaccounts as JSON text, or as an empty string when null, and stores the number
     * under "mobileno", which onCreate reads back.
     */
    public static BalanceTransferDialog newInstance(JSONArray subaccounts, String mobileNo) {
        BalanceTransferDialog mFragment = new BalanceTransferDialog();
        Bundle args = new Bundle();
        if (subaccounts != null) {
            args.putString("subaccounts", subaccounts.toString());
        } else {
            args.putString("subaccounts", "");
        }
        args.putString("mobileno", mobileNo);
        mFragment.setArguments(args);
        return mFragment;
    }

    /**
     * Null data is ignored. On a successful status, the OTP dialog is opened before the fields are
     * cleared. This order matters because clearing the amount field fires its watcher, which
     * resets amount to an empty string. On any other status, the server's status_desc is shown
     * instead.
     */
    private void handleTransferResponse(Object data) {
        if (data == null) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(data.toString());
            if (AppUtils.isStatusSuccess(jsonObject)) {
                openOtpVerification(mobileNo, this, amount);
                mobileNumberInput.setText("");
                amountInput.setText("");
                dismiss();
            } else {
                activity.showMoaDialog(-1, 2131231253, "", jsonObject.optString("status_desc"), 1, AppStringsManager.getInstance().getStringOrResource(getContext(), "okay", 2131952380), "", this, null, true);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Strips every non-digit before parsing, so "1,500 Ks" gives 1500. An empty result, or one too
     * long for a long, yields Long.MAX_VALUE, which falls outside the range for any maxAmount
     * below that value.
     */
    private long parseAmount(String text) {
        try {
            return Long.parseLong(text.replaceAll("[^0-9]", ""));
        } catch (NumberFormatException e) {
            return Long.MAX_VALUE;
        }
    }

    /**
     * The result arrives in ContactPermissionCallback, which opens the contact picker only when
     * the permission is granted.
     */
    private void requestContactPermission() {

        contactPermissionLauncher.launch(android.Manifest.permission.READ_CONTACTS);

    }

    /**
     * Reads the balance saved under current_balance, uses 0 when it is empty, and animates
     * balanceView up to that value. A value that is not an integer throws and is only logged.
     */
    private void updateBalance() {
        try {
            balanceView.setTypeface(TypefaceCache.getInstance(getContext()).getBoldFontForLanguage());
            String balanceString = SecurePrefs.getInstance(getContext()).getString("current_balance");
            int target = Integer.parseInt(TextUtils.isEmpty(balanceString) ? "0" : balanceString);
            balanceView.setTargetNumber(target).start();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Applies the stored pdetails JSON only when its status_code is "0". It sets the price text,
     * falling back to the "pirce" key when "price" is blank, and then the min and max limits. A
     * limit that is not a valid long throws, which skips any limit after it and is only logged.
     */
    private void updatePackageDetails() {
        try {
            String details = SecurePrefs.getInstance(activity).getString("pdetails");
            if (!TextUtils.isEmpty(details)) {
                JSONObject jsonObject = new JSONObject(details);

                if (jsonObject.optString("status_code").equalsIgnoreCase("0")) {
                    String price = jsonObject.optString("price");
                    if (TextUtils.isEmpty(price.trim())) {
                        price = jsonObject.optString("pirce");
                    }

                    priceText.setText(price);


                    price = jsonObject.optString("minamount").trim();
                    minAmount = TextUtils.isEmpty(price) ? minAmount : Long.parseLong(price);
                    price = jsonObject.optString("maxamount").trim();
                    maxAmount = TextUtils.isEmpty(price) ? maxAmount : Long.parseLong(price);
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }


    /**
     * Only request 1 is handled; responses for other ids are ignored.
     */
    @Override
    public void onApiResponse(int requestId, Object data, boolean fromCache, Object extra) {

        switch (requestId) {
            case 1:
                try {
                    handleTransferResponse(data);
                } catch (Exception e) {

                    AppLogger.logException(e);
                }
                break;
        }
    }


    /**
     * Shows the server message for request 1 in a titled dialog; errors for other ids are dropped.
     */
    @Override
    public void onError2(int requestId, String msg) {

        if (requestId == 1) {
            activity.showTitledMessage(getString(2131951953), msg);
        }
    }

    /**
     * Passes the number and amount to the OTP dialog as bpartynum and amount, and registers the
     * given listener to receive its result.
     */
    public void openOtpVerification(String msisdn, ActionListener clblListener, String amount) {

        Bundle args = new Bundle();
        args.putString("bpartynum", msisdn);
        args.putString("amount", amount);
        VerifyMobileOTPBalanceTransferDialog fragment = VerifyMobileOTPBalanceTransferDialog.newInstance(args);
        fragment.setResultListener(clblListener);
        fragment.show(activity.getSupportFragmentManager(), "verifymobileotp");
    }

    @Override
    public void onEvent(int requestId, Object object) {

    }

    @Override
    public void onStatusEvent(int requestId, Object object) {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an Pelnora activity, or this cast throws.
        activity = (Pelnora) context;
    }

    /**
     * Submit runs validateTransfer, then requires non-empty amount text within the limits before
     * it sends the OTP request. A failed amount check only recolours the field and returns. The
     * cancel button dismisses the dialog, and the contacts button asks for contact permission.
     */
    @Override
    public void onClick(View view) {
        try {
            int id = view.getId();
            if (id == R.id.btnNext) {
                if (!validateTransfer()) {
                    String amountText = amountInput.getText().toString().trim();
                    amount = amount.toLowerCase().replace("ks", "").replace(",", "").replace(" ", "");
                    amount = amount.trim();
                    if (TextUtils.isEmpty(amountText)) {
                        amountInput.setBackgroundResource(2131231130);
                        priceText.setTextColor(ContextCompat.getColor(activity, 2131101226));
                        return;
                    }
                    amountInput.setBackgroundResource(2131231687);
                    priceText.setTextColor(ContextCompat.getColor(activity, 2131099717));
                    long parsedAmount = parseAmount(amountInput.getText().toString());
                    if (parsedAmount <= maxAmount && parsedAmount >= minAmount) {
                        amountInput.setBackgroundResource(2131231687);
                        priceText.setTextColor(ContextCompat.getColor(activity, 2131099717));
                    } else {
                        amountInput.setBackgroundResource(2131231130);
                        priceText.setTextColor(ContextCompat.getColor(activity, 2131101226));
                        return;
                    }

                    // The reply comes back through onApiResponse or onError2 with this request id.
                    ApiRequests.getInstance().sendBalanceOtp(getContext(), 1, this);
                }
            } else if (id == R.id.imgMyInfo) {
                requestContactPermission();
            } else if (id == R.id.imgCancel) {
                dismiss();
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Bundle.getString gives null when the key is absent, which onCreateView checks for
            // before using it.
            mobileNo = args.getString("mobileno");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppUtils.toggleLanguage(getContext());
        View view = inflater.inflate(2131558461, container, false);
        try {
            AnalyticsEvents.getInstance().sendPopupView(activity, "Balance transfer input");
            applyWindowStyle();
            mobileNumberInput = view.findViewById(R.id.mobileText);
            // The "09" prefix stays unless a non-empty mobileno argument replaces it.
            mobileNumberInput.setText("09");
            if (mobileNo != null && !mobileNo.isEmpty()) {
                mobileNumberInput.setText(mobileNo);
            }
            // Enter or Done only runs validateTransfer for its message dialogs. Returning false
            // lets the keyboard's default action continue.
            mobileNumberInput.setOnEditorActionListener((v, actionId, event) -> {
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || actionId == EditorInfo.IME_ACTION_DONE) {
                    validateTransfer();
                }
                return false;
            });
            amountInput = view.findViewById(R.id.amountText);
            transferButton = view.findViewById(R.id.btnNext);
            transferButton.setBackgroundResource(2131230955);
            priceText = view.findViewById(R.id.txtAmount);
            ImageView cancelButton = view.findViewById(R.id.imgCancel);
            cancelButton.setOnClickListener(this);
            ImageView contactsButton = view.findViewById(R.id.imgMyInfo);
            contactsButton.setOnClickListener(this);
            transferButton.setOnClickListener(this);
            balanceView = view.findViewById(R.id.txtBalance);
            // The balance, the inactive button look and the stored limits are set once here; later
            // changes arrive through the broadcast receiver.
            updateBalance();
            setTransferButtonBackground(false);
            updatePackageDetails();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(balanceReceiver);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.pelnora.selfcare.pf");
            intentFilter.addAction("com.pelnora.selfcare.pf.bal");
            LocalBroadcastManager.getInstance(requireContext()).registerReceiver(balanceReceiver, intentFilter);
            JSONObject mapCategoryName = new JSONObject();
            mapCategoryName.put("Number", activity.getMsisdn());
            mapCategoryName.put("Network", activity.getDeviceInfo());
            activity.requestTransferFee();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        // The text watchers are attached only now, so prefilling the number in onCreateView does
        // not trigger validation.
        mobileNumberInput.addTextChangedListener(mobileTextWatcher);

        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Detaching first stops the setText below from re-entering this watcher. The
                    // watcher is added back after validation.
                    amountInput.removeTextChangedListener(this);
                    amountInput.setText(AppUtils.formatNumberWithCommas(amountInput.getText().toString()));
                    // Replacing the text moves the cursor, so it is placed back at the end to keep
                    // typing natural.
                    amountInput.setSelection(amountInput.getText().toString().length());
                    validateAmount(amountInput.getText().toString());
                    amountInput.addTextChangedListener(this);
                    amountInput.requestFocus();
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
            }
        });
    }


}
