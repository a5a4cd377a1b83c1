/*
 * Listens for SMS Retriever broadcasts and hands the first qualifying run of digits from the
 * received message to an OtpFillListener. startListening stores the wanted code length, removes
 * any earlier registration, registers the receiver for SMS_RETRIEVED_ACTION under the retriever
 * send permission, and then starts the retriever client. onReceive checks the action and a SUCCESS
 * status before extractCode scans the text. Exceptions at each stage are caught and logged through
 * AppLogger rather than thrown.
 */
package com.pelnora.selfcare.balanceallowance

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import ApiCallbacks.OtpFillListener
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.pelnora.selfcare.utils.AppLogger

class SMSReceiver(private val mActivity: Context, private val mCallback: OtpFillListener) {

    private var codeLength = 0

    /**
     * One receiver instance is kept so that unregisterReceiver removes exactly the object that an
     * earlier startListening call registered.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            try {
                if ((SmsRetriever.SMS_RETRIEVED_ACTION == intent.action)) {
                    intent.extras?.let { extras ->
                        val status = extras[SmsRetriever.EXTRA_STATUS] as Status?
                        status?.let {
                            // Only a SUCCESS status reaches extraction; any other status code is
                            // dropped without a callback.
                            if (status.statusCode == CommonStatusCodes.SUCCESS) {
                                extractCode(extras)
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                AppLogger.logException(e)
            }
        }
    }

    private fun extractCode(extras: Bundle) {
        try {
            val targetTwoFactorMessage =
                extras[SmsRetriever.EXTRA_SMS_MESSAGE] as String?
            val code = StringBuilder()
            if (targetTwoFactorMessage != null) {
                var message = ""
                if (targetTwoFactorMessage.isNotEmpty()) {
                    // Only the text before the first space is scanned for the code
                    val index = targetTwoFactorMessage.indexOf(" ")
                    message = targetTwoFactorMessage.substring(0, index)
                    // Digits are collected in runs, and a non-digit clears a run that is still
                    // short. Example with codeLength 4 and text ab12x3456: 1 and 2 are appended, x
                    // clears them, then 3, 4, 5 and 6 fill the run and the loop breaks with 3456.
                    for (i in 0 until message.length) {
                        if ((message[i].isDigit())) {
                            code.append(message[i])
                            if (code.length == codeLength) {
                                break
                            }
                        } else {
                            if (code.length == codeLength) {
                                break
                            }
                            code.setLength(0)
                        }
                    }
                    // If the loop ends without a break, a trailing digit run is passed even when
                    // it is shorter than codeLength, so ab12 with codeLength 4 yields 12.
                    if (code.isNotEmpty()) {
                        mCallback.onOtpReceived(otp = code.toString())
                    }
                }
            }
        } catch (e: Exception) {
            AppLogger.logException(e)
        }
    }

    private fun unregisterReceiver() {
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException,
            // which happens on the first startListening call and is only logged here.
            mActivity.unregisterReceiver(receiver)
        } catch (e: Exception) {
            AppLogger.logException(e)
        }
    }

    private fun startSmsRetriever2() {
        val client = SmsRetriever.getClient(mActivity)
        // The retrieved message arrives as the SMS_RETRIEVED_ACTION broadcast handled by receiver,
        // so registration has to happen before this runs.
        client.startSmsRetriever().run {
            addOnSuccessListener { }
            addOnFailureListener {}
        }
    }

    fun startListening(codeLength: Int) {
        try {
            this.codeLength = codeLength
            unregisterReceiver()
            val intent = IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION)
            // From API 33 registration takes an explicit export flag; exported is needed because
            // Play services sends the broadcast from another process, and SEND_PERMISSION limits
            // who can send it.
            if (Build.VERSION.SDK_INT >= 33)
                mActivity.registerReceiver(
                    receiver, intent,
                    SmsRetriever.SEND_PERMISSION, null,
                    Context.RECEIVER_EXPORTED
                )
            else
                mActivity.registerReceiver(receiver, intent, SmsRetriever.SEND_PERMISSION, null)
            startSmsRetriever2()
        } catch (e: Exception) {
            AppLogger.logException(e)
        }
    }
}
