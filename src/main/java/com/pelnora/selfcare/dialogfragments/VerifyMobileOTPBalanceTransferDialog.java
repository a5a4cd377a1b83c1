/*
 * A dialog fragment that collects a 6-character OTP and submits it. Without a request JSON,
 * submitting sends a balance transfer; with one, it fills that JSON and hands it to a result
 * listener. Before onCreateView runs, onAttach stores the host activity. onCreateView then reads
 * bpartynum and amount from the arguments, starts the 60-second ResendTimer, registers an SMS code
 * retriever and wires the input. Typing the sixth character submits automatically. API replies
 * come back through onApiResponse: id 1 carries the transfer result and id 2 a resent OTP. Several
 * fields are package-visible so ResendTimer can read and update them.
 */
package com.pelnora.selfcare.dialogfragments;

import ApiCallbacks.ActionListener;
import ApiCallbacks.OtpFillListener;
import ApiCallbacks.ResponseListener;

import app.core.AnalyticsEvents;
import app.core.ApiRequests;
import app.core.AppStringsManager;
import app.core.SmsCodeRetriever;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.CustomEditText;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import paymentpanel.viewmodel.PaymentPanelViewModel;

public class VerifyMobileOTPBalanceTransferDialog extends BaseDialog implements ResponseListener, View
		.OnClickListener, OtpFillListener, ActionListener
{
	/**
	 * The timer view and its label and suffix text are written by both this dialog and
	 * ResendTimer; timerLabel is passed through HtmlCompat.fromHtml before display.
	 */
	TextView timerView;
	String timerLabel;
	String timerSuffix;

	/**
	 * This stays null until a successful OTP send or an OTP-type transfer failure stores the
	 * response's status_code.
	 */
	String statusCode;

	Pelnora activity;
	private String bPartyNum, amount;
	private Bundle arguments;
	PaymentPanelViewModel viewModel;

	private CustomEditText otpInput;
	private TextView submitButton;
	private ResendTimer resendTimer;

	/**
	 * Stays 0 unless requestJson carries requestId. ResendTimer compares it with the payment
	 * panel's id, and it is sent to the listener as the action id.
	 */
	int requestId = 0;

	/**
	 * Set only by newInstanceWithRequest and not kept in the arguments bundle; when non-null,
	 * submit goes to the listener instead of the transfer API.
	 */
	JSONObject requestJson;

	/**
	 * Empty input shows the "peo" message and fewer than 6 characters the "peavo" message; for
	 * example "1234" has length 4 and fails. Longer input passes.
	 */
	private boolean isOtpValid()
	{
		if(android.text.TextUtils.isEmpty(otpInput.getText().toString()))
		{
			activity.showSnackbar(AppStringsManager.getInstance().getStringOrResource(getContext(), "peo", R.string
					.peo));
			otpInput.requestFocus();
			return false;
		}
		else if(otpInput.getText().toString().length() < 6)
		{
			activity.showSnackbar(AppStringsManager.getInstance().getStringOrResource(getContext(), "peavo", R.string
					.peavo));
			otpInput.requestFocus();
			return false;
		}
		return true;
	}

	public static VerifyMobileOTPBalanceTransferDialog newInstance(Bundle bundle)
	{
		VerifyMobileOTPBalanceTransferDialog frag = new VerifyMobileOTPBalanceTransferDialog();
		frag.setArguments(bundle);
		return frag;
	}

	public static VerifyMobileOTPBalanceTransferDialog newInstanceWithRequest(JSONObject jsonObject,Bundle bundle)
	{
		VerifyMobileOTPBalanceTransferDialog frag = new VerifyMobileOTPBalanceTransferDialog();
		frag.setArguments(bundle);
		frag.requestJson = jsonObject;
		return frag;
	}

	/**
	 * This is reached from API response id 2 and from ResendTimer's view-model observer. On
	 * success it resets the label to the default resource text, stores status_code and restarts
	 * the countdown.
	 */
	final void handleOtpSentResponse(String jSonResponse)
	{
		try
		{
			JSONObject object = new JSONObject(jSonResponse);
			if(AppUtils.isStatusSuccess(object))
			{
				timerView.setVisibility(View.VISIBLE);
				timerLabel = activity.getString(R.string.emos);
				statusCode = object.optString("status_code");
				startResendTimer();
			}
			else
			{
				activity.showTitledMessage("", object.optString("status_desc"));
			}
		}
		catch(Exception e)
		{
			AppLogger.logException(e);
		}
	}

	/**
	 * The result has three outcomes: success shows a success dialog and refreshes the balance;
	 * status_code 4012 shows a pending-failure dialog; any other failure either keeps the dialog
	 * open for another OTP or closes it with an error dialog.
	 */
	private void handleTransferResponse(String response)
	{
		try
		{
			JSONObject object = new JSONObject(response);
			if(AppUtils.isStatusSuccess(object))
			{
				dismiss();
				activity.showMoaDialog(-1, R.drawable.ic_main_success, object.optString("title"), 
						object.optString("status_desc")
						, 1, AppStringsManager.getInstance().getStringOrResource(getContext(), "okay", R.string.okay), 
						"", this, null, false);
				// The balance is marked for refresh under the "balancetransfer" key before the
				// refresh call.
				activity.markBalanceRefresh("balancetransfer");
				activity.refreshBalanceState();
				AnalyticsEvents.getInstance().sendChargesEvent(activity, "BalanceTransfer", bPartyNum, amount, 0, 
						"Success");
			}
			else
			{
				if("4012".equalsIgnoreCase(object.optString("status_code")))
				{
					AnalyticsEvents.getInstance().sendChargesEvent(activity, "BalanceTransfer", bPartyNum, amount, 0, 
							"Fail");
					dismiss();
					activity.showMoaDialog(R.layout.view_moa_dialog, R.drawable.ic_pending_failure, object.optString("title"),
							object.optString("status_desc")
							, 3, AppStringsManager.getInstance().getStringOrResource(getContext(), "okay", 2131952829), "", this,
							null, true);
				}
				else
				{	
					AnalyticsEvents.getInstance().sendChargesEvent(activity, "BalanceTransfer", bPartyNum, amount, 0, 
							"Fail");
					// An OTP-type failure keeps the dialog open and clears the input. The timer is
					// not restarted, so a running ResendTimer shows the new status_desc label at
					// its next tick.
					if("OTP".equalsIgnoreCase(object.optString("resptype")))
					{
						timerLabel = object.optString("status_desc");
						statusCode = object.optString("status_code");
						timerView.setVisibility(View.VISIBLE);
						otpInput.setText("");
						otpInput.setBackgroundResource(R.drawable.drawable_gray_round_20dp);
					}
					else
					{
						dismiss();
						activity.showMoaDialog(-1, R.drawable.ic_wallet_failure, object.optString("title"),
						object.optString("status_desc"), 1, AppStringsManager.getInstance().getStringOrResource
								(getContext(), "okay", R.string.okay), "", this
						, null, true);
					}
				}
			}
		}
		catch(Exception e)
		{
			AppLogger.logException(e);
		}
	}

	private void startSmsRetriever()
	{
		try
		{
			// The retriever reports codes back through onOtpReceived because this dialog is passed
			// as its listener.
			SmsCodeRetriever smsCodeRetriever = new SmsCodeRetriever(activity, this);
			smsCodeRetriever.register(6);
		}
		catch(Exception e)
		{
			AppLogger.logException(e);
		}
	}

	/**
	 * With an empty label nothing starts. Otherwise any running timer is cancelled first, so only
	 * one countdown updates timerView. 60,000 ms at a 1,000 ms interval gives about 60 one-second
	 * ticks.
	 */
	private void startResendTimer()
	{
		if(!TextUtils.isEmpty(timerLabel))
		{
			if(resendTimer != null)
			{
				resendTimer.cancel();
			}
			resendTimer = new ResendTimer(this, 60000, 1000);
			resendTimer.start();
		}
	}

	@Override
	public void onApiResponse(int responseId, Object response, boolean isInError, Object objReq)
	{
		// Only ids 1 (sendCredit from onClick) and 2 (sendBalanceOtp from ResendTimer) are
		// handled; isInError is not read.
		switch(responseId)
		{
			case 1:
			{
				try
				{
					handleTransferResponse(response.toString());
				}
				catch(Exception e)
				{
					AppLogger.logException(e);
				}
			}
			break;
			case 2:
			{
				try
				{
					handleOtpSentResponse(response.toString());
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
        // Action id 3 opens top-up with the "Balance transfer" source and an empty list.
        if(actionId == 3)
        {
            activity.launchTopUp("Balance transfer", "", new JSONArray());
        }
    }

    @Override
	public void onStatusEvent(int actionId, Object data)
	{

	}
	/**
	 * This is used only on the requestJson path; with no listener set, submit there does nothing
	 * and the dialog stays open.
	 */
	private ActionListener listener;
	public void setResultListener(ActionListener actionListener)
	{
		listener = actionListener;
	}

	@Override
	public void onOtpReceived(String otpCode)
	{
		if(!TextUtils.isEmpty(otpCode))
		{
			// Setting the text fires the text watcher, which submits once the text is 6 characters
			// long.
			otpInput.setText(otpCode);
		}
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		// The host must be a Pelnora activity; any other host makes this cast throw.
		activity = (Pelnora) context;
	}

	@Override
	public void onClick(View view)
	{
		switch(view.getId())
		{
			case R.id.dialog_close:
				this.dismiss();
				break;
			case R.id.edt_pin:
				activity.showKeyboard(otpInput);
				break;
			case R.id.sbmt_btn:
				// callOnClick from the text watcher and the editor action also lands here, so
				// isOtpValid guards every submit path.
				if(isOtpValid())
				{
					try
					{
						if(requestJson == null)
						{
							// Response id 1 brings the transfer result back to
							// handleTransferResponse.
							ApiRequests.getInstance().sendCredit(activity, 1, this, otpInput.getText().toString(), amount, bPartyNum);
						}
						else
						{
							requestJson.put("otp",otpInput.getText().toString());
							// Both numbers are normalized the same way before the JSON is handed
							// to the listener along with requestId.
							requestJson.put("mobile",AppUtils.normalizeMsisdnWithDialog(activity,activity.getMsisdn(),true,1));
							requestJson.put("mptMobile",AppUtils.normalizeMsisdnWithDialog(activity,bPartyNum,true,1));
							if(listener != null)
							{
								listener.onEvent(requestId, requestJson);
								dismiss();
							}
						}
					}
					catch (JSONException e)
					{
						AppLogger.logException(e);
					}
				}
				break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
        arguments = getArguments();
		View view = inflater.inflate(R.layout.froagment_enter_otp_dialog, container, false);
		// The label must be set before startResendTimer, which skips the timer when the label is
		// empty.
		timerLabel = activity.getString(R.string.emos);
        viewModel = new ViewModelProvider(this).get(PaymentPanelViewModel.class);
		startResendTimer();
		applyWindowStyle();
		try
		{
			bPartyNum = arguments.getString("bpartynum");
			amount = arguments.getString("amount");
			if (requestJson!=null) {
				// optInt gives 0 when requestId is missing.
				requestId = requestJson.optInt("requestId");
				AnalyticsEvents.getInstance().sendPopupView(activity,"Native Payment OTP");
			} else {
				AnalyticsEvents.getInstance().sendPopupView(activity,"Balance transfer OTP");
			}
			otpInput = (CustomEditText) view.findViewById(R.id.edt_pin);
			otpInput.setOnClickListener(this);
			view.findViewById(R.id.dialog_close).setOnClickListener(this);

			submitButton = view.findViewById(R.id.sbmt_btn);
			timerView = view.findViewById(R.id.txt_timer);
			submitButton.setOnClickListener(this);
			// The button starts with the disabled background until 6 characters are typed.
			submitButton.setBackgroundResource(R.drawable.drawable_disabled_round_8dp);
			
			startSmsRetriever();
			otpInput.addTextChangedListener(new TextWatcher()
			{
				@Override
				public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
				{
				}

				@Override
				public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
				{
				}

				@Override
				public void afterTextChanged(Editable editable)
				{
					// Only exactly 6 characters submits. Other lengths change only the background,
					// and the button's listener stays active.
					if(editable.toString().length() == 6)
					{
						otpInput.setBackgroundResource(R.drawable
								.drawable_field_backgroundwhite_noround);
						submitButton.setBackgroundResource(R.drawable
								.drawable_primary_round_8dp);
						submitButton.callOnClick();
					}
					else
					{
						submitButton.setBackgroundResource(R.drawable.drawable_disabled_round_8dp);
					}
				}
			});

			otpInput.setOnEditorActionListener((textView, keyCode, event) ->
			{
				// Either an Enter key-down event or the Done IME action triggers submit, unless
				// 6 characters are present, which the text watcher has already submitted.
				if(otpInput.getText().toString().length() != 6
						&& (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_DOWN
						|| keyCode == EditorInfo.IME_ACTION_DONE))
				{
					submitButton.callOnClick();
				}
				// Returning false lets the editor's default action handling continue.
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
		// The timer is cancelled and cleared so it stops writing to views that belong to the
		// destroyed view hierarchy.
		if(resendTimer != null)
		{
			resendTimer.cancel();
			resendTimer = null;
		}
		super.onDestroyView();
	}
}
