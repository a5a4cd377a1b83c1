/*
 * Runs a two-step phone verification in one dialog: the user enters a mobile number, an OTP is
 * requested from "reservesendotp", and the typed or SMS-received code is checked against
 * "reservevalidateotp". Request codes 10 (first send) and 11 (resend) both route to
 * handleSendResponse, which switches to the OTP area and starts a 30-second resend lock; code 12
 * routes to handleValidateResponse. On success the returned "oauth" token and the typed number go
 * into SecurePrefs, the listener gets onEvent with the "requestId" argument, and the dialog
 * closes. The host must be a BaseActivity, used for snackbars, keyboard handling and requests.
 */
package com.pelnora.selfcare.dialogfragments;

import app.network.ApiRequest;

import ApiCallbacks.ActionListener;
import ApiCallbacks.ResponseListener;
import ApiCallbacks.OtpFillListener;

import app.core.ConnectivityHelper;
import app.core.AppStringsManager;
import app.core.SmsCodeRetriever;
import app.core.SecurePrefs;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pelnora.selfcare.BaseActivity;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.otp.OtpView;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;

import org.json.JSONObject;

import androidx.core.content.ContextCompat;

public class BuyNumberMobileOTPDialog extends BaseDialog implements ResponseListener, View.OnClickListener, OtpFillListener, ActionListener {

    /**
     * Receives onEvent with a null payload only after a successful validation; it is not told
     * about failures or about the dialog being closed.
     */
    private ActionListener listener;
    /**
     * Set in onAttach, so it is available from onCreate onward; every snackbar and request goes
     * through it.
     */
    private BaseActivity activity;
    private OtpView otpView;
    /**
     * Normalized number from the last sendOtp call; submitOtp sends this value, not the current
     * text of the input field.
     */
    private String mobileNumber;
    private Bundle arguments;

    private TextView messageText;
    private EditText mobileInput;
    private String lastSentMobile = "";
    /**
     * Created in onCreate; register(6) is called on it before every send.
     */
    private SmsCodeRetriever otpRequester;
    private TextView resendButton;
    private CountDownTimer resendTimer;
    private LinearLayout otpContainer, mobileContainer;
    private ConnectivityHelper pendingRequest = null;

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        arguments = this.getArguments();
        View rootView = layoutInflater.inflate(R.layout.otp_dialog, container, false);

        applyWindowStyle();
        try {
            otpView = (OtpView) rootView.findViewById(R.id.tvOtp);
            otpContainer = rootView.findViewById(R.id.llOtp);
            mobileContainer = rootView.findViewById(R.id.la_mobile_container);
            otpView.setOnClickListener(this);

            messageText = rootView.findViewById(R.id.tvOTPMsg);
            mobileInput = rootView.findViewById(R.id.laMsisdn);
            TextView sendOtpButton = rootView.findViewById(R.id.butSubmitNo);
            TextView verifyButton = rootView.findViewById(R.id.butSubmitOTP);
            resendButton = rootView.findViewById(R.id.butResend);

            rootView.findViewById(R.id.iv_close).setOnClickListener(v -> {
                dismiss();
            });
            resendButton.setText(AppStringsManager.getInstance().getStringOrResource(this.getContext(), "resendotp",
                    R.string.resendotp) + " > ");

            resendButton.setOnClickListener(this);
            verifyButton.setOnClickListener(this);
            sendOtpButton.setOnClickListener(this);
            // A separate retriever instance from otpRequester, registered as soon as the view is
            // built, with this dialog as its callback.
            new SmsCodeRetriever(getActivity(), this).register(6);

            otpView.setOnEditorActionListener((textView, i, keyEvent) -> {
                // Either a hardware Enter key or the IME Done action submits, but only after
                // validateOtp passes; returning false leaves the view's default editor handling in
                // place.
                if (((keyEvent != null) && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (i == EditorInfo.IME_ACTION_DONE)) {
                    if (validateOtp())
                        submitOtp();
                }
                return false;
            });

            // The dialog always starts on the mobile number step.
            showOtpInput(false);

        } catch (Exception ax) {
            AppLogger.logException(ax);
        }
        return rootView;
    }

    private boolean validateOtp() {
        boolean isAllOk = true;
        // Rejects empty input, then input shorter than 4 characters, each with its own snackbar
        // and focus back on the field.
        if (TextUtils.isEmpty(otpView.getText().toString())) {
            activity.showSnackbar(AppStringsManager.getInstance().getStringOrResource(
                    this.getContext(), "peo", R.string.peo));
            otpView.requestFocus();
            isAllOk = false;
            return false;
        } else if (otpView.getText().toString().length() < 4) {
            activity.showSnackbar(AppStringsManager.getInstance().getStringOrResource(
                    this.getContext(), "peavo", R.string.please_enter_a_valid_otp));
            otpView.requestFocus();
            isAllOk = false;
            return false;
        }
        return isAllOk;
    }

    private void submitOtp() {
        AppUtils.hideKeyboard(this.activity, otpView);

        String otp = otpView.getText().toString().trim();

        // After trimming, the code must be at least 6 characters; these checks apply on every path
        // into this method, including SMS auto-fill through onOtpReceived.
        if (otp.length() == 0) {
            activity.showSnackbar(AppStringsManager.getInstance().getStringOrResource(
                    this.getContext(), "peo", R.string.peo));
            return;
        } else if (otp.length() < 6) {
            activity.showSnackbar(AppStringsManager.getInstance().getStringOrResource(
                    this.getContext(), "peavo", R.string.please_enter_a_valid_otp));
            return;
        }

        try {
            // A stored empty language falls back to "1"; sendOtp uses the same default.
            String language = SecurePrefs.getInstance(activity).getString("language").trim();
            if (language.length() == 0)
                language = "1";

            JSONObject requestParams = new JSONObject();
            requestParams.put("lang", language);
            requestParams.put("channel", "ODP");
            requestParams.put("otptype", "");
            requestParams.put("mobile", mobileNumber);
            requestParams.put("otp", otp);
            // Request code 12 makes onApiResponse route the reply to handleValidateResponse.
            new ApiRequest(activity, this).sendRequest(12,
                    "reservevalidateotp", requestParams.toString());
        } catch (Exception exception) {
            AppLogger.logException(exception);
        }
    }

    private void sendOtp(int requestId) {
        try {
            // Called before the number is validated, so the retriever is registered even when the
            // send is abandoned below.
            otpRequester.register(6);

            mobileNumber = AppUtils.validateAndNormalizeMsisdn(this.activity, mobileInput.getText().toString(), true);
            // An empty result means the number was rejected; no request is sent and the dialog
            // stays on the mobile step.
            if (TextUtils.isEmpty(mobileNumber)) {
                return;
            }
            String language = SecurePrefs.getInstance(activity).getString("language").trim();
            if (language.length() == 0)
                language = "1";

            JSONObject requestParams = new JSONObject();
            requestParams.put("lang", language);
            requestParams.put("channel", "ODP");
            requestParams.put("otptype", "");
            requestParams.put("mobile", mobileNumber);
            // requestId is 10 for the first send and 11 for a resend; onApiResponse handles both
            // replies the same way.
            new ApiRequest(activity, this).sendRequest(requestId,
                    "reservesendotp", requestParams.toString());
            this.lastSentMobile = this.mobileNumber;

        } catch (Exception exception) {
            AppLogger.logException(exception);
        }
    }

    private void notifyResult() {
        try {
            if (listener != null) {
                int requestId = getIntArg("requestId", arguments, 0);
                listener.onEvent(requestId, null);
            }
        } catch (Exception exception) {
            AppLogger.logException(exception);
        }
    }

    @Override
    public void onApiResponse(int requestCode, Object data, boolean cached, Object extraData) {
        try {
            switch (requestCode) {
                case 10:
                case 11:
                    handleSendResponse(data.toString());
                    break;
                case 12:
                    handleValidateResponse(data.toString());
                    break;
            }
        } catch (Exception exception) {
            AppLogger.logException(exception);
        }
    }

    @Override
    public void onError2(int requestCode, String errorMessage) {

    }

    /**
     * true shows the OTP entry area and puts the entered number into the message text; false shows
     * the mobile area.
     */
    private void showOtpInput(boolean show) {
        if (show) {
            otpContainer.setVisibility(View.VISIBLE);
            mobileContainer.setVisibility(View.GONE);
            // Shows the number as the user typed it, not the normalized mobileNumber that was
            // sent.
            String message = getString(R.string.enter_code_sent_to, mobileInput.getText().toString());
            messageText.setText(message);
        } else {
            otpContainer.setVisibility(View.GONE);
            mobileContainer.setVisibility(View.VISIBLE);
        }
    }

    private void startResendCountdown() {
        // Cancelling any running timer first means a resend restarts the 30-second lock instead of
        // leaving two timers changing the same button.
        if (resendTimer != null) {
            resendTimer.cancel();
        }
        resendTimer = new CountDownTimer(30000, 1000) {
            // Each one-second tick keeps the button disabled and in the waiting color, so it
            // cannot be tapped until onFinish re-enables it after 30 seconds.
            public void onTick(long millisUntilFinished) {
                try {
                    resendButton.setEnabled(false);
                    resendButton.setTextColor(ContextCompat.getColor(activity, R.color.timing_rd));
                    resendButton.setVisibility(View.VISIBLE);
                } catch (Exception exception) {
                    AppLogger.logException(exception);
                }
            }

            public void onFinish() {
                try {
                    resendButton.setEnabled(true);
                    resendButton.setTextColor(ContextCompat.getColor(activity, R.color.red));
                    resendButton.setVisibility(View.VISIBLE);
                } catch (Exception exception) {
                    AppLogger.logException(exception);
                }
            }
        }.start();
    }

    private void handleSendResponse(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            // Only status "0" advances to the OTP step; any other status shows "status_desc" and
            // keeps the mobile step. A missing "status_desc" throws and is only logged.
            if (jsonObject.optString("status_code").equalsIgnoreCase("0")) {
                startResendCountdown();
                showOtpInput(true);
            } else
                activity.showSimpleMessage(R.drawable.ic_done, jsonObject.getString("status_desc"));
        } catch (Exception exception) {
            AppLogger.logException(exception);
        }
    }

    private void handleValidateResponse(String data) {

        try {
            JSONObject jsonObject = new JSONObject(data);
            // A reply without "status_code" skips straight to showing "status_desc".
            if (jsonObject.has("status_code")) {
                if (jsonObject.optString("status_code").trim().equalsIgnoreCase("0")) {
                    SecurePrefs.getInstance(this.activity).putString("oauth", jsonObject.optString("oauth"));
                    // Stores the raw text of the mobile field under "mm", not the normalized
                    // number.
                    SecurePrefs.getInstance(this.activity).putString("mm", mobileInput.getText().toString());

                    // The listener is notified before dismiss, and the return skips the status
                    // message below.
                    notifyResult();
                    dismiss();
                    return;
                } else {

                    // Every failure code, 1012 and 1009 included, clears the entered OTP so the
                    // user types a fresh one; the description is then shown below.
                    if (jsonObject.optString("status_code").trim().equalsIgnoreCase("1012"))
                        otpView.setText("");
                    else if (jsonObject.optString("status_code").trim().equalsIgnoreCase("1009"))
                        otpView.setText("");
                    else
                        otpView.setText("");

                }
            }
            activity.showSimpleMessage(R.drawable.ic_done, jsonObject.getString("status_desc"));
        } catch (Exception exception) {
            AppLogger.logException(exception);
        }
        return;
    }

    @Override
    public void onEvent(int requestId, Object data) {

    }

    @Override
    public void onStatusEvent(int requestId, Object data) {

    }

    @Override
    public void onOtpReceived(String otp) {
        // An auto-filled code goes straight to submitOtp without validateOtp, so submitOtp's own
        // length checks are the only gate.
        if (!TextUtils.isEmpty(otp)) {
            otpView.setText(otp);
            submitOtp();
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is not a BaseActivity.
        activity = (BaseActivity) context;


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses activity from onAttach, which the fragment lifecycle runs before onCreate.
        otpRequester = new SmsCodeRetriever(activity, this);
    }

    @Override
    public void onDestroyView() {
        // Stopped here so later ticks do not touch the views of a destroyed layout.
        if (resendTimer != null) {
            resendTimer.cancel();
            resendTimer = null;
        }
        super.onDestroyView();
    }

    public void onClick(View v) {
        try {
            AppUtils.hideKeyboard(this.activity, otpView);
            if (v.getId() == R.id.butSubmitNo) {
                // This check only decides whether to proceed; sendOtp normalizes the number again
                // with validateAndNormalizeMsisdn and sends that result.
                String tempMsisdn = AppUtils.normalizeVaanNumber(this.activity, mobileInput.getText().toString(), true);
                if (TextUtils.isEmpty(tempMsisdn)) {
                } else {
                    sendOtp(10);
                }
            } else if (v.getId() == R.id.butResend) {
                sendOtp(11);
            } else if (v.getId() == R.id.butSubmitOTP)
                submitOtp();
            else if (v.getId() == R.id.tvOtp)
                this.activity.showKeyboard(this.otpView);
        } catch (Exception exception) {
            AppLogger.logException(exception);
        }
    }
}
