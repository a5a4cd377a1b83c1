/*
 * A dialog that takes a phone number and sends a call-back request for it. The submit button
 * validates and normalises the typed number and posts it to the callmeback endpoint with request
 * id 5, and this same object receives the reply as its ResponseListener. A server reply shows its
 * status_desc and closes the dialog, while a transport error only shows the message. The host must
 * be a Pelnora activity, which onAttach casts to.
 */
package com.pelnora.selfcare.dialogfragments;

import app.network.ApiRequest;

import ApiCallbacks.ResponseListener;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;

import org.json.JSONObject;

public class CallMeBackDialog extends BaseDialog implements View.OnClickListener, ResponseListener {
    private EditText inputField;
    private Pelnora activity;

    public static CallMeBackDialog newInstance() {
        return new CallMeBackDialog();
    }

    // ── Submit ───────────────────────────────────────────────
    private void submitRequest() {
        try {
            String rawInput = inputField.getText().toString().trim();
            String msisdn = AppUtils.validateAndNormalizeMsisdn(activity, rawInput, true);
            // An empty result from validateAndNormalizeMsisdn means the number was rejected, and
            // nothing is sent.
            if (TextUtils.isEmpty(msisdn)) {
                return;
            }

            // The body is built as text: the activity's prefix opens the JSON object and must end
            // ready for another field, and this adds the bmsisdn field and the closing brace, so
            // for a normalised number N the tail is "bmsisdn":"N"}.
            String jsonString = activity.getJsonParamsPrefix() + "\"bmsisdn\":\""
                    + msisdn + "\"}";
            ApiRequest apiRequest = new ApiRequest(activity, this);
            apiRequest.sendRequest(5, "callmeback", jsonString);

        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    // ── API responses ────────────────────────────────────────
    @Override
    public void onApiResponse(int requestId, Object response, boolean isSuccess, Object args) {
        // A null response is ignored, and the dialog stays open.
        if (response != null) {
            try {
                JSONObject json = new JSONObject(response.toString());
                String statusCode = json.optString("status_code").trim();

                // A trimmed status code "0" titles the message as a success and any other code
                // uses the generic app title; both close the dialog.
                if (statusCode.equalsIgnoreCase("0")) {
                    activity.showTitledMessage(activity.getString(R.string.app_success),
                            json.optString("status_desc"));
                    dismiss();
                } else {
                    activity.showTitledMessage(activity.getString(R.string.app_name_genric),
                            json.optString("status_desc"));
                    dismiss();
                }

            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
    }

    @Override
    public void onError2(int requestId, String errorMessage) {
        // Unlike a server reply, an error leaves the dialog open, so the number can be submitted
        // again.
        activity.showTitledMessage(activity.getString(R.string.app_name_genric),
                errorMessage);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.activity = (Pelnora) context;
    }

    @Override
    public void onSaveInstanceState(Bundle beta) {
    }

    // ── Click handling ───────────────────────────────────────
    @Override
    public void onClick(View view) {
        try {
            int viewId = view.getId();

            // The cancel and send views both just close the dialog; only submitbtn starts a
            // request.
            if (viewId == R.id.ll_cancel) {
                dismiss();

            } else if (viewId == R.id.send) {
                dismiss();

            } else if (viewId == R.id.submitbtn) {
                submitRequest();
            }

        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    // ── View creation ────────────────────────────────────────
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        View root = inflater.inflate(R.layout.callmebackdialog, container, false);

        applyWindowStyle();

        inputField = root.findViewById(R.id.mobileET);
        root.findViewById(R.id.submitbtn).setOnClickListener(this);
        root.findViewById(R.id.send).setOnClickListener(this);
        root.findViewById(R.id.ll_cancel).setOnClickListener(this);

        return root;
    }
}
