/*
 * A dialog fragment that verifies an OTP for either a user or a sub-account. Its content comes
 * from a response JSON that must be set with setResponseJson before the view is created; the
 * fragment arguments supply bpartynum and requestId. onCreateView fills the texts from that JSON,
 * starts a 30-second countdown that hides the resend button, and registers an SMS retriever whose
 * code is submitted at once. Submits validate against otp_trans_id under response id 5; on success
 * the response goes to the result listener with requestId and the dialog closes. Resends use
 * response id 20 and, on success, replace the stored JSON and restart the countdown.
 */
package com.pelnora.selfcare.dialogfragments;

import ApiCallbacks.ActionListener;
import ApiCallbacks.OtpFillListener;
import ApiCallbacks.ResponseListener;

import app.core.ApiRequests;
import app.core.AppStringsManager;
import app.core.SmsCodeRetriever;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.otp.OtpView;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;
import com.pelnora.selfcare.utils.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyMobileOTPDialog extends BaseDialog implements ResponseListener, View.OnClickListener, OtpFillListener
		, ActionListener
{
	/**
	 * This holds the display texts and otp_trans_id. A successful resend replaces it, so later
	 * submits use the new otp_trans_id.
	 */
	private JSONObject responseJson;
	private String bPartyNum;

	private TextView resendButton;

	private Pelnora activity;
	private OtpView otpInput;

	private ActionListener listener;

	private int requestId = 0;
	private boolean isSubAccount = false;
	private String subAccountName;
	private String subAccountType;
	private CountDownTimer resendTimer;
	
	/**
	 * A null response is ignored. A failure shows status_desc in a message dialog for a
	 * sub-account and in a snackbar otherwise.
	 */
	private void handleSendOtpResponse(Object response) throws JSONException
	{
		if (response != null) {
			JSONObject sendOtpResponse = new JSONObject(response.toString());
			if (AppUtils.isStatusSuccess(sendOtpResponse)) {
				responseJson = sendOtpResponse;
				startResendCountdown();
			} else {
				if(isSubAccount)
				{
					String message = sendOtpResponse.optString("status_desc");
					activity.showMessageDialog(R.drawable.ic_error_pelnora, "", message
							, -1, getString(2131952379), "", this, null);
				}
				else
				{
					activity.showSnackbar(sendOtpResponse.optString("status_desc"));
				}
				
			}
		}

	}

	/**
	 * The minimum here is 4 characters; for example "123" fails with the "peavo" message.
	 */
	private boolean validateOtpInput()
	{
		if(android.text.TextUtils.isEmpty(otpInput.getText().toString()))
		{
			activity.showSnackbar(AppStringsManager.getInstance().getStringOrResource(getContext(), "peo", R.string
					.peo));
			otpInput.requestFocus();
			return false;
		}
		else if(otpInput.getText().toString().length() < 4)
		{
			activity.showSnackbar(AppStringsManager.getInstance().getStringOrResource(getContext(), "peavo", R.string
					.peavo));
			otpInput.requestFocus();
			return false;
		}
		return true;
	}

	public static VerifyMobileOTPDialog newInstance(Bundle bundle)
	{
		VerifyMobileOTPDialog frag = new VerifyMobileOTPDialog();
		frag.setArguments(bundle);
		return frag;
	}

	/**
	 * Any earlier countdown is cancelled first. For 30,000 ms the resend button stays hidden and
	 * disabled, then it reappears with resend_btn_txt plus " >", so "Resend" becomes "Resend >".
	 */
	private void startResendCountdown()
	{
		if(resendTimer != null)
		{
			resendTimer.cancel();
		}
		resendTimer = new CountDownTimer(30000, 1000)
		{
			@Override
			public void onFinish()
			{
				try
				{
					resendButton.setEnabled(true);
					resendButton.setVisibility(View.VISIBLE);
					resendButton.setText(responseJson.optString("resend_btn_txt") + " >");
				}
				catch(Exception e)
				{
					AppLogger.logException(e);
				}
			}

			@Override
			public void onTick(long millisUntilFinished)
			{
				try
				{
					resendButton.setEnabled(false);
					resendButton.setVisibility(View.GONE);
				}
				catch(Exception e)
				{
					AppLogger.logException(e);
				}
			}
		}.start();
	}

	@Override
	public void onApiResponse(int responseId, Object response, boolean isInError, Object objReq)
	{
		switch(responseId)
		{
			case 5:
			{
				try
				{
					if (response != null) {
						JSONObject res = new JSONObject(response.toString());
						// For a sub-account, name, type and mobileno are added before the status
						// check, so the listener receives them with the result.
						if(isSubAccount)
						{
							res.put("name", subAccountName);							
							res.put("type", subAccountType);
							res.put("mobileno", bPartyNum);
						}
						if(AppUtils.isStatusSuccess(res))
						{
							// setResultListener must have been called before a successful
							// validation arrives here.
							listener.onEvent(requestId, res);
							dismiss();
						}
						else
						{
							// A failed validation clears the input so a new code can be entered.
							otpInput.setText("");
							String message = res.optString("status_desc");
							activity.showMessageDialog(R.drawable.ic_error_pelnora, "", message
									, -1, getString(2131952379), "", this, null);
						}
					}
				}
				catch(Exception e)
				{
					AppLogger.logException(e);
				}
			}
			break;
			// Id 20 is the reply to a resend request from onClick.
			case 20:
			{
				try
				{
					handleSendOtpResponse(response);
				}
				catch(Exception e)
				{
					AppLogger.logException(e);
				}
			}
			break;
		}
	}

	@Override
	public void onError2(int responseId, String parameter)
	{
	}

    @Override
    public void onEvent(int actionId, Object data)
    {

    }

    @Override
	public void onStatusEvent(int actionId, Object data)
	{

	}

	public void setResultListener(ActionListener actionListener)
	{
		listener = actionListener;
	}

	public void setResponseJson(JSONObject responseJson)
	{
		this.responseJson = responseJson;
	}

	@Override
	public void onOtpReceived(String otpCode)
	{
		if(!TextUtils.isEmpty(otpCode))
		{
			otpInput.setText(otpCode);
			// A retrieved code is submitted directly without the length check in validateOtpInput.
			submitOtp(otpCode);
		}
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		activity = (Pelnora) context;
	}

	@Override
	public void onClick(View view)
	{
		try
		{
			// The keyboard is hidden on every click, including a tap on the input, which then
			// shows it again.
			AppUtils.hideKeyboard(activity, otpInput);
			switch(view.getId())
			{
				case R.id.edt_pin:
					activity.showKeyboard(otpInput);
					break;
				case R.id.resend_btn:
					// Sub-accounts resend through the sub-account operation "subaccountresendotp";
					// other users go through sendUserOtp.
					if(isSubAccount)
					{
						ApiRequests.getInstance().requestSubAccountOp(activity, subAccountType, 
								bPartyNum, 20, "subaccountresendotp", VerifyMobileOTPDialog.this);
					}
					else 
					{
						ApiRequests.getInstance().sendUserOtp(getActivity(), 20, true, this, bPartyNum);						
					}
					break;
				case R.id.sbmt_btn:
					if(validateOtpInput())
					{
						submitOtp(otpInput.getText().toString());
					}
					break;
			}

		}
		catch(Exception e)
		{
			AppLogger.logException(e);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Bundle arguments = getArguments();
		// requestId defaults to 0 when the argument is absent and is later passed to the listener.
		requestId = getIntArg("requestId",arguments,0);
		View view = inflater.inflate(R.layout.dialog_enter_otp, container, false);
		applyWindowStyle();
		try
		{
			bPartyNum = arguments.getString("bpartynum");
			// This reads the sub-account flag from responseJson, not from the arguments; a null
			// responseJson throws here, and the exception is logged, leaving the rest of the view
			// unwired.
			isSubAccount = responseJson.optBoolean("isSubAccount");
			if(isSubAccount)
			{
				subAccountName = responseJson.optString("name");
				subAccountType = responseJson.optString("type");
			}
				
			ImageView icon = view.findViewById(R.id.icon);
			ImageLoader.loadImageWithError(activity, responseJson.optString("otp_img"), icon,
					R.drawable.ic_toaster);

			otpInput = (OtpView) view.findViewById(R.id.edt_pin);
			TextView heading = view.findViewById(R.id.txt_heading);
			otpInput.setOnClickListener(this);
			TextView subHeading = view.findViewById(R.id.txt_sub_heading);
			TextView submitBtn = view.findViewById(R.id.sbmt_btn);
			resendButton = view.findViewById(R.id.resend_btn);
			view.findViewById(R.id.dialog_close).setOnClickListener(v->dismiss());
			resendButton.setOnClickListener(this);
			submitBtn.setOnClickListener(this);
			subHeading.setText(responseJson.optString("otp_txt"));
			heading.setText(responseJson.optString("otp_heading"));
			submitBtn.setText(responseJson.optString("otp_btn_txt"));
			resendButton.setText(responseJson.optString("resend_btn_txt"));
			startResendCountdown();
			SmsCodeRetriever smsCodeRetriever = new SmsCodeRetriever(getActivity(), this);
			smsCodeRetriever.register(6);
			otpInput.setOnEditorActionListener((textView, keyCode, event) ->
			{
				// Any Enter key event, without an action check, or the Done action submits, but
				// only when validateOtpInput passes.
				if((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
						|| keyCode == EditorInfo.IME_ACTION_DONE) && validateOtpInput())
				{
					submitOtp(otpInput.getText().toString());
				}
				return false;
			});
		}
		catch(Exception e)
		{
			AppLogger.logException(e);
		}
		return view;
	}

	@Override
	public void onDestroyView()
	{
		// The countdown is cancelled so its callbacks stop touching the destroyed resend button.
		if(resendTimer != null)
		{
			resendTimer.cancel();
			resendTimer = null;
		}
		super.onDestroyView();
	}

	/**
	 * Both branches use response id 5 and the otp_trans_id of the current responseJson; only the
	 * API call differs between sub-account and user.
	 */
	private void submitOtp(String otp) {
		try
		{
			if(!isSubAccount)
			{
				ApiRequests.getInstance().validateUserOtp(
						getActivity(), // parent
						5, // requestId 
						this, // responseHandler 
						otp, // otp
						responseJson.optString("otp_trans_id")); // transId
			}
			else
			{
				ApiRequests.getInstance().validateSubAccountOtp(activity, 
						5, this, otp, responseJson.optString("otp_trans_id"));
			}
		}
		catch (Exception e)
		{
			AppLogger.logException(e);
		}
	}
}
