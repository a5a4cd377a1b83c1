/*
 * Runs a countdown for the balance-transfer OTP dialog. On each tick it rewrites the dialog's
 * timer text with the seconds left, and at the end it shows a resend prompt that requests a new
 * OTP when tapped. It reads and writes the dialog's package-visible fields (timerView, timerLabel,
 * timerSuffix, statusCode, requestId) and keeps no state of its own. Both resend paths end in the
 * dialog's handleOtpSentResponse, which starts a fresh ResendTimer on success.
 */
package com.pelnora.selfcare.dialogfragments;

import androidx.core.text.HtmlCompat;
import app.core.ApiRequests;

import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.google.gson.Gson;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.balanceallowance.model.SendOtpObject;
import com.pelnora.selfcare.rfgaemtns.paymentpanel.PaymentPanelFragment;
import com.pelnora.selfcare.utils.AppLogger;

import java.util.Locale;

import androidx.core.content.ContextCompat;
class ResendTimer extends CountDownTimer
{
	/**
	 * The dialog whose views and label text this timer updates; every callback goes through it.
	 */
	final VerifyMobileOTPBalanceTransferDialog owner;

	ResendTimer(VerifyMobileOTPBalanceTransferDialog outerInstance, long millisInFuture, long countDownInterval)
	{
		super(millisInFuture, countDownInterval);
		owner = outerInstance;
	}

	@Override
	public void onFinish()
	{
		try
		{
			owner.timerView.setVisibility(View.VISIBLE);
			// The suffix comes from a string resource and replaces the seconds text once the
			// countdown ends.
			owner.timerSuffix = owner.activity.getString(R.string.dron);
			// Appends a newline to timerLabel once; later resend cycles reuse it.
			if(!owner.timerLabel.endsWith("\n"))
				owner.timerLabel += "\n";

			if(owner.statusCode == null)
			{
				Spannable spannable = new SpannableString(HtmlCompat.fromHtml(owner.timerLabel, 0)
						+ owner.timerSuffix);
				// The gray span starts at the raw timerLabel length, so only the trailing suffix
				// is tinted.
				spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(owner.activity, R
								.color.gray_light)),
						owner.timerLabel.length(),
						owner.timerLabel.length() + owner.timerSuffix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				owner.timerView.setText(spannable);
			}
			else
			{
				Spannable spannable = new SpannableString(HtmlCompat.fromHtml(owner.timerLabel, 0)
						 + owner.timerSuffix);
				spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(owner.activity, R
								.color.gray_light)),
						owner.timerLabel.length(),
						owner.timerLabel.length() + owner.timerSuffix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				owner.timerView.setText(spannable);
			}

			// The resend click handler is attached only when a countdown finishes.
			owner.timerView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {
					// A request id equal to the payment panel's current id sends the resend
					// through the view model's transaction-status call rather than the balance OTP
					// API.
					if(owner.requestId== PaymentPanelFragment.Companion.getPaymentRequestId()) {
						owner.viewModel.fetchTransactionStatus(owner.activity,owner.requestJson.optString("transid"));
						// Observers from earlier clicks are removed first, so each update is handled once.
						owner.viewModel.getSendOtpLiveData().removeObservers(owner.getViewLifecycleOwner());
						owner.viewModel.getSendOtpLiveData().observe(owner.getViewLifecycleOwner(),
								sendOtpObject -> {
									Gson gson = new Gson();
									// The LiveData value is turned back into a JSON string so it
									// can go through the same handler as a raw API response.
									String jsonElement = gson.toJson(sendOtpObject);
									owner.handleOtpSentResponse(jsonElement);
								});
					}
					else {
						// Response id 2 is routed by the dialog's onApiResponse to
						// handleOtpSentResponse.
						ApiRequests.getInstance().sendBalanceOtp(owner.getContext(), 2, owner);
					}
				}
			});
		}
		catch(Exception e)
		{
			// Any exception, such as one from a view that was not yet found, is logged and not
			// rethrown from the timer callback.
			AppLogger.logException(e);
		}
	}

	@Override
	public void onTick(long millisUntilFinished)
	{
		try
		{
			owner.timerView.setVisibility(View.VISIBLE);
			// Integer division truncates, so 42,700 ms left shows as "42s".
			String timerValue = String.format(Locale.US, "%ds", millisUntilFinished / 1000);
			if(owner.statusCode == null)
			{
				Spannable spannable = new SpannableString(HtmlCompat.fromHtml(owner.timerLabel, 0)
						+ timerValue);
				spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(owner.activity, R
								.color.gray_light)),
						owner.timerLabel.length(),
						owner.timerLabel.length() + timerValue.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				owner.timerView.setText(spannable);
			}
			else
			{
				Spannable spannable = new SpannableString(HtmlCompat.fromHtml(owner.timerLabel, 0)
						+ timerValue);
				spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(owner.activity, R
								.color.gray_light)),
						owner.timerLabel.length(),
						owner.timerLabel.length() + timerValue.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				owner.timerView.setText(spannable);
			}
		}
		catch(Exception e)
		{
			AppLogger.logException(e);
		}
	}
}
