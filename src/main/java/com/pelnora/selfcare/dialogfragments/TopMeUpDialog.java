/*
 * Collects a mobile number and an amount, checks both, and sends a "topmeup" request through
 * ApiRequest. onCreateView wires the submit, cancel and close views to onClick, and submit runs
 * submitTopUp. submitTopUp rewrites the number to a 12-character form starting with 95 and
 * requires an amount from 500 to 5000; any failed check shows a titled message on the hosting
 * activity and stops there. The reply reaches onApiResponse, which shows status_desc and
 * dismisses, or onError2, which shows the error and leaves the dialog open. onAttach must run
 * first, because every message goes through the stored activity.
 */
package com.pelnora.selfcare.dialogfragments;

import app.network.ApiRequest;

import ApiCallbacks.ResponseListener;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.utils.AppLogger;

import org.json.JSONObject;

public class TopMeUpDialog extends BaseDialog implements View.OnClickListener, ResponseListener {
    private Pelnora activity;
    private EditText phoneInput;
    /**
     * Holds the number while it is being rewritten; each submit reassigns it from the field, so
     * nothing carries over between attempts.
     */
    private String phoneNumber = "";
    private EditText amountInput;

    private String amount = "";

    /**
     * Takes no arguments; all input comes from the two text fields.
     */
    public static TopMeUpDialog newInstance() {
        return new TopMeUpDialog();
    }



    private void submitTopUp() {
        try {
            // Only surrounding spaces are removed, so "  09123456789 " becomes "09123456789"
            // before the length checks.
            phoneNumber = phoneInput.getText().toString().trim();

            // Strip local or international prefixes, then add the country code 95
            if (phoneNumber.length() == 0) {
                activity.showTitledMessage(getString(R.string.app_name), getString(R.string.entermobileno));
                return;
            } else if (phoneNumber.length() < 10) {
                activity.showTitledMessage(getString(R.string.app_name), getString(R.string.lblmobilelengthcond));
                return;
            } else if (phoneNumber.length() == 11 && phoneNumber.startsWith("0")) {
                // A leading 0 is dropped from 11 characters, so "09123456789" becomes "9123456789"
                // and skips the 12- and 14-character branches below.
                phoneNumber = phoneNumber.substring(1);
            } else if (phoneNumber.length() == 11 && !phoneNumber.startsWith("0")) {
                activity.showTitledMessage(getString(R.string.app_name), getString(R.string.lblmobilelengthcond));
                return;
            }


            // Twelve characters starting with "95" or "00" lose their first two, so "959123456789"
            // becomes "9123456789"; other 12-character inputs are rejected.
            if (phoneNumber.length() == 12) {
                if (!phoneNumber.startsWith("00") && !phoneNumber.startsWith("95")) {
                    activity.showTitledMessage(getString(R.string.app_name), getString(R.string.lblmobilelengthcond));
                    return;
                } else {
                    phoneNumber = phoneNumber.substring(2);
                }
            }


            // Fourteen characters must start with "0095" and lose all four, so "00959123456789"
            // becomes "9123456789".
            if (phoneNumber.length() == 14) {
                if (!phoneNumber.startsWith("0095")) {
                    activity.showTitledMessage(getString(R.string.app_name), getString(R.string.lblmobilelengthcond));
                    return;
                } else {
                    phoneNumber = phoneNumber.substring(4);
                }
            }





            // Only a 10-digit result gets the prefix; any other length, such as 13 or 15, is
            // rejected.
            if (phoneNumber.length() == 10) {
                // The 10-character body gets the prefix, so "9123456789" is sent as
                // "959123456789".
                phoneNumber = "95" + phoneNumber;
            } else {
                activity.showTitledMessage(getString(R.string.app_name), getString(R.string.lblmobilelengthcond));
                return;
            }

            // The amount is read only after the number passes, so number messages always come
            // first.
            amount = amountInput.getText().toString().trim();
            if (amount.length() == 0) {
                activity.showTitledMessage(getString(R.string.app_name), getString(R.string.pleaseenteramount));
                return;
            }
            if (amount.length() > 0) {
                // A non-numeric or overflowing amount makes parseInt throw; a message is shown
                // and no request is sent.
                int amount1;
                try {
                    amount1 = Integer.parseInt(amount);
                } catch (NumberFormatException e) {
                    activity.showTitledMessage(getString(R.string.app_name), getString(R.string.enterforminimumamt));
                    return;
                }
                // Both bounds are inclusive: 500 and 5000 pass, while 499 and 5001 are rejected.
                if (amount1 > 5000 || amount1 < 500) {
                    activity.showTitledMessage(getString(R.string.app_name), getString(R.string.enterforminimumamt));
                    return;
                }
                // The parsed value replaces the typed text, so "0750" is sent as "750".
                amount = amount1 + "";
            }
            // Only the two fields and a closing brace are appended, so the activity's prefix must
            // open the JSON object. The text ends as "bmsisdn":"959123456789","amount":"750"}.
            String jsonParams = activity.getJsonParamsPrefix() + "\"bmsisdn\":" + "\"" + phoneNumber + "\",\"amount\":\"" + amount + "\"}";
            // Passing this dialog as the listener routes the reply to onApiResponse or onError2.
            ApiRequest apiRequest = new ApiRequest(activity, this);
            apiRequest.sendRequest(5, "topmeup", jsonParams);
        } catch (Exception e) {
            // Any other exception is only logged, and the dialog stays open.
            AppLogger.logException(e);
        }
    }


    @Override
    public void onApiResponse(int broadcastId, Object response, boolean isFromCache, Object apiTag) {
        try {
            // A null reply leaves the dialog open and shows no message.
            if (response == null) return;
            // toString lets both a String and a JSONObject reply be parsed.
            JSONObject jsonObject = new JSONObject(response.toString());
            // The code is trimmed before it is compared, so " 0 " also counts as success.
            if (jsonObject.optString("status_code").trim().equalsIgnoreCase("0")) {
                activity.showTitledMessage(getString(R.string.successfull), jsonObject.optString("status_desc"));
                dismiss();
            } else {
                activity.showTitledMessage(getString(R.string.app_name), jsonObject.optString("status_desc"));
                // A failed top-up also closes the dialog, after its status_desc has been shown.
                dismiss();
            }
        } catch (Exception e) {
            // A reply that cannot be parsed is only logged, and the dialog stays open without a
            // message.
            AppLogger.logException(e);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // No state is saved for this dialog
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the hosting context is not an Pelnora activity.
        activity = (Pelnora) context;
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                // The cancel image and the close view both just dismiss.
                case R.id.cancelImg:
                case R.id.close:
                    dismiss();
                    break;
                case R.id.submit:
                    submitTopUp();
                    break;
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_top_me_up, container, false);
        applyWindowStyle();
        try {
            // A missing view is logged and the view is still returned. A null input field then
            // makes submitTopUp fail inside its own try block.
            view.findViewById(R.id.submit).setOnClickListener(this);
            phoneInput = view.findViewById(R.id.phoneInput);
            amountInput = view.findViewById(R.id.amountInput);
            view.findViewById(R.id.cancelImg).setOnClickListener(this);
            view.findViewById(R.id.close).setOnClickListener(this);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return view;
    }

    @Override
    public void onError2(int broadcastId, String errorMsg) {
        // The dialog stays open here, so the user can correct the input and submit again.
        activity.showTitledMessage(getString(R.string.app_name), errorMsg);
    }
}
