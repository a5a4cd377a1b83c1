/*
 * Collects a recipient number and MPIN for a top-up and shows the service fee for the current
 * number before submission. The fee comes from ApiRequests.getServiceFeeOnTrans with request id
 * 101. One request is sent once the view is created, and another each time the number field
 * changes to a number that validates. onApiResponse and onError2 store the returned transaction
 * id, fee text or error in fields that submitRecharge later checks. submitRecharge validates the
 * number and PIN, stops when a fee lookup failed without a transaction id, and sends mobile, mpin,
 * requestTag and transId to the OcrCallback. A number picked through
 * TopupContactPermissionCallback reaches the text watcher like typed text.
 */
package com.pelnora.selfcare.dialogfragments;

import callbacks.OcrCallback;
import ApiCallbacks.ResponseListener;

import app.core.ApiRequests;
import app.core.AppStringsManager;
import app.core.HeaderMap;
import app.core.Rc4Codec;
import app.core.SecurePrefs;
import app.core.SignatureHelper;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.text.HtmlCompat;

import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;
import com.pelnora.selfcare.utils.ImageLoader;

import java.util.Dictionary;

import org.json.JSONObject;

public class MPitesanTopupDialog extends BaseDialog implements ResponseListener {
    Pelnora activity;
    private OcrCallback requestListener;
    EditText mobileInput, pinInput;
    /**
     * The account being recharged, from the rechargeNumber argument; comparing it with the entered
     * number chooses "selfrecharge" or "otherrecharge" for the fee request.
     */
    private String rechargeNumber = "";
    private TextView feeText;
    /**
     * Digits-only form of the requestTag argument, sent with every fee request.
     */
    private String rechargeTag = "";
    /**
     * transactionId and transactionError are cleared on each edit and filled by replies to request
     * 101.
     */
    private String transactionId = "";
    private String transactionError = "";
    /**
     * Becomes 1 when the issubaccount argument is true and stays 0 otherwise; it is sent with
     * every fee request.
     */
    private int subAccountFlag = 0;
    private ActivityResultLauncher permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), new TopupContactPermissionCallback(this));


    private void requestContactsPermission() {
        permissionLauncher.launch(android.Manifest.permission.READ_CONTACTS);
    }

    /**
     * On every edit the fee text and transaction state are cleared first, so values from the
     * previous number are dropped before any new request goes out.
     */
    private void addFeeWatcher(EditText EdittextValue) {
        EdittextValue.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {

                try {
                    feeText.setText("");
                    transactionId = "";
                    transactionError = "";
                    // A request is sent only when the number validates with the false flag;
                    // otherwise fee and state stay empty, so submitRecharge's transaction check
                    // lets the number validation decide.
                    if (!TextUtils.isEmpty(AppUtils.validateAndNormalizeMsisdn(activity, mobileInput.getText().toString(), false))) {
                        ApiRequests.getInstance().getServiceFeeOnTrans(activity, rechargeTag, isSelfRecharge(rechargeNumber) ? "selfrecharge" : "otherrecharge", rechargeNumber, MPitesanTopupDialog.this, 101, AppUtils.validateAndNormalizeMsisdn(activity, mobileInput.getText().toString(), false), subAccountFlag);

                    }
                } catch (Exception e) {
                    AppLogger.logException(e);

                }

            }


        });
    }

    /**
     * Removes "+" from the recharge number, converts both numbers to local form with
     * toLocalNumber, and returns whether the entered number contains the recharge number. The test
     * is containment, not equality, so the recharge number found anywhere inside a longer entered
     * number also counts as self-recharge.
     */
    private boolean isSelfRecharge(String rechargeNumer) {
        rechargeNumer = rechargeNumer.replace("+", "");
        String msisdnTo = activity.toLocalNumber(AppUtils.validateAndNormalizeMsisdn(activity, mobileInput.getText().toString(), false));
        return msisdnTo.contains(activity.toLocalNumber(rechargeNumer));
    }

    public static MPitesanTopupDialog newInstance(Bundle bundle) {
        MPitesanTopupDialog frag = new MPitesanTopupDialog();
        frag.setArguments(bundle);
        return frag;
    }

    /**
     * Runs the same number and PIN checks as MPitesanDialog, plus a fee-lookup check. With
     * transactionId empty and transactionError set, the stored error is shown and nothing is sent.
     * If both are empty, for example because no fee reply has arrived yet, submission goes ahead
     * with an empty transId.
     */
    private void submitRecharge(Bundle bundle, View v) {
        if (requestListener != null) {
            String msisdn = mobileInput.getText().toString();
            msisdn = AppUtils.validateAndNormalizeMsisdn(activity, msisdn, true);
            if (TextUtils.isEmpty(msisdn)) {
                return;
            }
            String mpin = pinInput.getText().toString().replace(" ", "");
            if (TextUtils.isEmpty(mpin)) {
                activity.showTitledMessage(getString(R.string.err), AppStringsManager.getInstance().getStringOrResource(getContext(), "pemp", R.string.please_enter_mpin));
                return;
            } else if (mpin.length() < 4) {
                activity.showTitledMessage(getString(R.string.err), AppStringsManager.getInstance().getStringOrResource(getContext(), "pevmp", R.string.please_enter_valid_mpin));
                return;
            } else if (TextUtils.isEmpty(transactionId) && !TextUtils.isEmpty(transactionError)) {
                activity.showTitledMessage(getString(R.string.err), transactionError);
                return;
            }
            Dictionary mapBack = new HeaderMap();
            mapBack.put("mobile", msisdn);
            mapBack.put("mpin", mpin);
            mapBack.put("requestTag", bundle.get("requestTag"));
            mapBack.put("transId", transactionId);
            requestListener.onDialogAction(getIntArg("requestId", bundle, 0), v, "", mapBack);
        }

        dismiss();
    }

    @Override
    public void onApiResponse(int requestId, Object object, boolean success, Object object1) {
        // Only replies to request 101 are handled. transactionId is taken from "transid" whatever
        // the status. Status code "0" shows the decrypted servicecharge through the transfee
        // format; any other code stores status_desc as the error.
        if (101 == requestId) {

            try {
                SignatureHelper sh = new SignatureHelper();
                JSONObject jsonObject = new JSONObject(object.toString());
                // The service charge arrives encrypted with a key derived from the stored oauth token
                String key = SecurePrefs.getInstance(activity).getString("oauth");
                String encryptionkey = sh.evenChars(key);
                // A new codec is built from the derived key for each reply.
                Rc4Codec rc4Codec = new Rc4Codec(encryptionkey);


                transactionId = jsonObject.optString("transid");

                if (jsonObject.optString("status_code").equalsIgnoreCase("0")) {
                    feeText.setText(AppStringsManager.getInstance().getFormattedString(getContext(), "transactionfee", R.string.transfee, rc4Codec.decrypt(jsonObject.optString("servicecharge"))));


                } else {
                    transactionError = jsonObject.optString("status_desc");

                }
            } catch (Exception e) {
                AppLogger.logException(e);
            }

        }
    }

    @Override
    public void onError2(int requestId, String error) {
        // An API error for the fee request becomes the message submitRecharge shows when no
        // transaction id is held.
        if (101 == requestId) {
            transactionError = error;
        }
    }

    public void setListener(OcrCallback ocrCallback) {
        this.requestListener = ocrCallback;
    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = (Pelnora) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();

        View RootView = inflater.inflate(R.layout.mpitesan_topup_create_pin, container, false);
        applyWindowStyle();
        try {
            ImageView windowImage = RootView.findViewById(R.id.iconIV);
            ImageLoader.loadResourceImage(this.activity, windowImage, R.drawable.tick);
            ImageView contactImg = RootView.findViewById(R.id.msgTVtype4);
            mobileInput = RootView.findViewById(R.id.numEt);
            feeText = RootView.findViewById(R.id.feeText);
            pinInput = RootView.findViewById(R.id.mpinET);
            // Any true issubaccount value switches fee requests to the sub-account flag 1.
            if (bundle != null && bundle.getBoolean("issubaccount")) {
                subAccountFlag = 1;
            }

            // The number is set before addFeeWatcher attaches the watcher, so this prefill sends
            // no request; onViewCreated sends the first one.
            mobileInput.setText(getArgumentOr("number", "", bundle));
            rechargeNumber = getArgumentOr("rechargeNumber", "", bundle);
            rechargeTag = getArgumentOr("requestTag", "", bundle);
            //Do regex to extract only number out of each tag value
            String regex = "[^0-9]";
            // All digits are kept and joined, so a tag such as "pack-12a3" becomes "123".
            rechargeTag = rechargeTag.replaceAll(regex, "");
            ((TextView) RootView.findViewById(R.id.msgTV)).setText(HtmlCompat.fromHtml(getArgumentOr("message", "", bundle), HtmlCompat.FROM_HTML_MODE_LEGACY));
            String activateBut = getArgumentOr("activateBut", "", bundle);
            if (activateBut.length() > 0)
                ((TextView) RootView.findViewById(R.id.cancelTV1)).setText(activateBut);

            // Attached after the prefill so that only later edits, including contact picks,
            // trigger fee lookups.
            addFeeWatcher(mobileInput);
            contactImg.setOnClickListener((v) -> {
                requestContactsPermission();
            });
            RootView.findViewById(R.id.cancelTV1).setOnClickListener((v) ->
                    submitRecharge(bundle, v));
            RootView.findViewById(R.id.cancelTV).setOnClickListener((v) -> {
                dismiss();
            });

            if (getIntArg("buttonType", bundle, 0) != 0) {
                RootView.findViewById(R.id.cancelTV1).setBackgroundResource(R.drawable.right_round_rect_btn);

                if (getIntArg("buttonType", bundle, 0) == 1) {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);

                    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    params.addRule(RelativeLayout.BELOW, R.id.msgTV);
                    RootView.findViewById(R.id.cancelTV1).setLayoutParams(params);
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return RootView;
    }

    /**
     * Returns the string argument, or defaultValue when the bundle is null or the key is missing;
     * Bundle.getString also gives null for a value stored as another type.
     */
    private String getArgumentOr(String key, String defaultValue, Bundle bundle) {
        if (bundle != null) {
            String value = bundle.getString(key);
            if (value != null) {
                return value;
            }

        }
        return defaultValue;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so the inputs, rechargeNumber, rechargeTag and subAccountFlag
        // are already set. Unlike the watcher, this request is sent even when the prefilled number
        // does not validate.
        ApiRequests.getInstance().getServiceFeeOnTrans(activity, rechargeTag, isSelfRecharge(rechargeNumber) ? "selfrecharge" : "otherrecharge", rechargeNumber, MPitesanTopupDialog.this, 101, AppUtils.validateAndNormalizeMsisdn(activity, mobileInput.getText().toString(), false), subAccountFlag);

    }

    /**
     * Left empty, so this dialog adds nothing to outState.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {

    }
}
