/*
 * Collects a six-digit one-time code for a balance transfer and submits it for checking, along
 * with the number and amount taken from the dialog's arguments. onCreateView reads those
 * arguments, starts a 60-second countdown in the hint text, wires the input listeners and
 * subscribes to the view model's send and validate results. Typing the sixth digit, pressing
 * Enter, or tapping a submit view runs validateInputs and then submitOtp, and handleVerifyResponse
 * acts on the answer. When the countdown ends, the hint becomes a tap target that requests a new
 * code, and a successful resend restarts the countdown. The fields statudescription and statusCode
 * are shared between the response handlers and the countdown text.
 */
package com.pelnora.selfcare.balanceallowance

import html.HtmlCompat
import ApiCallbacks.OtpFillListener
import app.core.AnalyticsEvents
import app.core.AppStringsManager
import app.databinding.SearchFieldBinding
import balancemodel.ValidateBTOtpObject
import balancetransfer.BalanceTransferOtpViewModel
import androidx.fragment.app.viewModels
import com.pelnora.selfcare.Pelnora
import com.pelnora.selfcare.R
import com.pelnora.selfcare.balanceallowance.model.SendOtpObject
import com.pelnora.selfcare.dialogfragments.BaseDialog
import ApiCallbacks.ActionListener
import com.pelnora.selfcare.utils.AppLogger
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.json.JSONArray
import java.util.Locale

class VerifyMobileOTPBlnceTransferDialog : BaseDialog(), View.OnClickListener,
    OtpFillListener, ActionListener {

    /**
     * Nullable until onCreateView inflates it; requireBinding throws if it is read before then.
     */
    private var binding: SearchFieldBinding? = null
    private lateinit var activity: Pelnora
    private lateinit var mobileNumber: String
    private lateinit var amount: String
    /**
     * HTML message shown in front of the countdown or resend label. A resend resets it, an
     * OTP-type error replaces it, and each finished countdown appends a line break to it.
     */
    private lateinit var statudescription: String
    /**
     * Stays null until a resend or an OTP-type error stores the server's status code.
     */
    private var statusCode: String? = null
    private lateinit var resend: String
    /**
     * Request code given to the popup for status 4012, so that onEvent can tell which popup's
     * button was pressed.
     */
    private val requestId = 3

    private val requireBinding: SearchFieldBinding
        get() = binding!!

    private val viewModel: BalanceTransferOtpViewModel by viewModels()

    private var countDownTimer: CountDownTimer? = null

    companion object {
        /**
         * onCreateView expects "bpartynum" and "amount" strings in this bundle.
         */
        fun newInstance(bundle: Bundle): VerifyMobileOTPBlnceTransferDialog {
            val dialog = VerifyMobileOTPBlnceTransferDialog()
            dialog.arguments = bundle
            return dialog
        }
    }

    /**
     * Validate user input
     */
    private fun validateInputs(): Boolean {
        // Blank input shows a message and keeps focus in the field. Input of five characters fails
        // the next check; six or more passes.
        if (TextUtils.isEmpty(requireBinding.inputField.text.toString())) {
            activity.showSnackbar(
                AppStringsManager.getInstance()
                    .getStringOrResource(context, "peo", R.string.peo)
            )

            requireBinding.inputField.requestFocus()
            return false
        } else if (requireBinding.inputField.text.toString().length < 6) {
            activity.showSnackbar(
                AppStringsManager.getInstance()
                    .getStringOrResource(context, "peavo", R.string.peavo)
            )

            requireBinding.inputField.requestFocus()
            return false
        }

        return true
    }

    private fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // && binds tighter than ||, so this reads as (a non-null Enter key event) or actionId 6.
        // Clicking errorText reaches onClick's submit branch. Returning false leaves the editor's
        // default handling in place.
        if (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER || actionId == 6) {
            requireBinding.errorText.callOnClick()
        }
        return false
    }

    private fun startResendCountdown() {
        // The countdown is skipped entirely when there is no message to show.
        if (!TextUtils.isEmpty(statudescription)) {
            // Cancelling the old timer first keeps repeated resends from running two countdowns
            // that overwrite each other's text.
            countDownTimer?.cancel()
            // Runs 60 000 ms and ticks every 1 000 ms, so the label counts down in whole seconds.
            countDownTimer = object : CountDownTimer((60 * 1000).toLong(), 1000L) {
                override fun onFinish() {
                    try {
                        requireBinding.hintText.visibility = View.VISIBLE
                        resend = activity.getString(R.string.grace_retry_text)
                        // The line break puts the resend label on its own line once the HTML is
                        // rendered.
                        statudescription += "<br>"
                        if (statusCode == null) {
                            // The red span covers only the appended label. For example, a
                            // 40-character text with a 10-character label colours characters 30 to
                            // 40.
                            val text = HtmlCompat.fromHtml(statudescription, HtmlCompat.FROM_HTML_MODE_LEGACY).toString() + resend
                            val spannable = SpannableString(text)
                            spannable.setSpan(
                                ForegroundColorSpan(Color.RED),
                                text.length - resend.length,
                                text.length,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                            requireBinding.hintText.text = spannable
                        } else {
                            val text = HtmlCompat.fromHtml(statudescription, HtmlCompat.FROM_HTML_MODE_LEGACY).toString() + resend
                            val spannable = SpannableString(text)
                            spannable.setSpan(
                                ForegroundColorSpan(Color.RED),
                                text.length - resend.length,
                                text.length,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                            requireBinding.hintText.text = spannable
                        }
                        //for resending the otp again
                        requireBinding.hintText.setOnClickListener {
                            onResendClicked(it)
                        }
                    } catch (e: Exception) {
                        AppLogger.logException(e)
                    }
                }

                override fun onTick(millisUntilFinished: Long) {
                    try {
                        requireBinding.hintText.visibility = View.VISIBLE
                        // Integer division floors the time, so 59 800 ms shows as "59s". Locale.US
                        // keeps the digits in the same form on every device.
                        val time = String.format(Locale.US, "%ds", millisUntilFinished / 1000)
                        when (statusCode) {
                            null -> {
                                val text = HtmlCompat.fromHtml(statudescription, HtmlCompat.FROM_HTML_MODE_LEGACY).toString() + time
                                val spannable = SpannableString(text)
                                spannable.setSpan(
                                    ForegroundColorSpan(Color.RED),
                                    text.length - time.length,
                                    text.length,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                                )
                                requireBinding.hintText.text = spannable
                            }
                            else -> {
                                val text = HtmlCompat.fromHtml(statudescription, HtmlCompat.FROM_HTML_MODE_LEGACY).toString() + time
                                val spannable = SpannableString(text)
                                spannable.setSpan(
                                    ForegroundColorSpan(Color.RED),
                                    text.length - time.length,
                                    text.length,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                                )
                                requireBinding.hintText.text = spannable
                            }
                        }
                    } catch (e: Exception) {
                        AppLogger.logException(e)
                    }
                }
            }
            countDownTimer?.start()
        }
    }

    /**
     * The response comes back through the sendOtpResult observer into handleResendResponse.
     */
    private fun onResendClicked(view: View) {
        //resending the otp again
        viewModel.sendOtp(activity)
    }

    private fun handleResendResponse(obj: SendOtpObject) {
        // On "0" the default message is restored and the countdown restarts. Any other code shows
        // the server text in a popup and leaves the hint as it was.
        if (obj.statusCode == "0") {
            requireBinding.hintText.visibility = View.VISIBLE
            statudescription = activity.getString(R.string.otpSendMessage1)
            statusCode = obj.statusCode
            startResendCountdown()
        } else {
            activity.showPopupDialog("", obj.statusDesc)
        }
    }

    /**
     * The code is read straight from the field. The amount and number come from the dialog
     * arguments.
     */
    private fun submitOtp() {
        val otp = requireBinding.inputField.text.toString()
        viewModel.validateOtp(activity, otp, amount, mobileNumber)
    }

    private fun handleVerifyResponse(obj: ValidateBTOtpObject) {
        when {
            // Success closes this dialog, shows a popup with request code 1, flags the balance for
            // refresh and logs a "Success" charges event.
            obj.statusCode == "0" -> {
                dismiss()
                activity.showMoaDialogWithListener(
                    -1, R.drawable.successicon, obj.title, obj.statusDesc, 1,
                    AppStringsManager.getInstance().getStringOrResource(context, "okay", R.string.okay), "", this, null, false
                )
                activity.markBalanceRefresh("balancetransfer")
                activity.refreshBalanceState()
                AnalyticsEvents.getInstance()
                    .sendChargesEvent(activity, "BalanceTransfer", mobileNumber, amount, 0, "Success")
            }
            // Status 4012 uses requestId, so pressing the popup's button makes onEvent open the
            // top-up screen.
            obj.statusCode == "4012" -> {
                AnalyticsEvents.getInstance()
                    .sendChargesEvent(activity, "BalanceTransfer", mobileNumber, amount, 0, "Fail")
                dismiss()
                activity.showMoaDialogWithListener(
                    -1, R.drawable.successicon, obj.title, obj.statusDesc, requestId,
                    AppStringsManager.getInstance().getStringOrResource(context, "okay", 2131952829), "", this, null, true
                )
            }
            else -> {
                AnalyticsEvents.getInstance()
                    .sendChargesEvent(activity, "BalanceTransfer", mobileNumber, amount, 0, "Fail")
                // An OTP-type error keeps the dialog open for another try. The new message shows
                // in the hint on the next countdown tick. Clearing the field also makes the text
                // watcher turn the submit view's border back to grey.
                if ("OTP".equals(obj.type, ignoreCase = true)) {
                    statudescription = obj.statusDesc
                    statusCode = obj.statusCode

                    requireBinding.hintText.visibility = View.VISIBLE
                    requireBinding.inputField.setText("")
                    requireBinding.inputField.setBackgroundResource(R.drawable.border_error)

                } else {
                    // Any other failure closes the dialog with a failure popup. That popup uses
                    // request code 1, which onEvent ignores.
                    dismiss()
                    activity.showMoaDialogWithListener(
                        -1, R.drawable.faliure, obj.title, obj.statusDesc, 1,
                        AppStringsManager.getInstance().getStringOrResource(context, "okay", R.string.okay), "", this, null, true
                    )
                }
            }
        }
    }

    /**
     * Only the popup for status 4012 carries requestId, so this is the only result that leads to
     * top-up.
     */
    override fun onEvent(requestCode: Int, data: Any?) {
        if (requestCode == requestId) {
            activity.launchTopUp("Balance transfer", "", JSONArray())
        }
    }

    override fun onStatusEvent(requestCode: Int, data: Any?) {}

    /**
     * Filling in a six-character code sets off the text watcher's auto-submit.
     */
    override fun onOtpReceived(otp: String?) {
        if (!TextUtils.isEmpty(otp)) {
            requireBinding.inputField.setText(otp)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity must be Pelnora. Any other host throws a ClassCastException here.
        activity = context as Pelnora
    }

    /**
     * Cancelling here stops the timer from updating views once the view is gone.
     */
    override fun onDestroyView() {
        countDownTimer?.cancel()
        super.onDestroyView()
    }

    /**
     * Both the submit button and errorText must pass validation before anything is sent. The Enter
     * key and the sixth typed digit also end up here through errorText.callOnClick.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.alertBtn, requireBinding.errorText.id -> {
                if (validateInputs()) {
                    submitOtp()
                }
            }
            R.id.closeIV -> dismiss()
            R.id.crossBtn -> activity.showKeyboard(requireBinding.inputField)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val bundle = arguments
        binding = SearchFieldBinding.inflate(inflater, container, false)

        requireBinding.listener = this
        // This must be set before startResendCountdown, which does nothing while the message is
        // empty.
        statudescription = activity.getString(R.string.otpSendMessage1)
        requireBinding.errorText.setBackgroundResource(R.drawable.border_grey)

        AnalyticsEvents.getInstance().sendPopupView(activity, "Balance transfer OTP")
        startResendCountdown()
        applyWindowStyle()
        // Both observers are bound to the view lifecycle, so responses that arrive after the view
        // is destroyed are not delivered.
        viewModel.sendOtpResult.observe(viewLifecycleOwner) { sendOtpObject ->
            handleResendResponse(sendOtpObject)
        }
        viewModel.validateOtpResult.observe(viewLifecycleOwner) { validateBTOtpObject ->
            handleVerifyResponse(validateBTOtpObject)
        }

        // If either argument is missing, the !! throws. The exception is logged, and the listeners
        // and SMS listening below are never set up.
        try {
            mobileNumber = bundle!!.getString("bpartynum")!!
            amount = bundle.getString("amount")!!
            requireBinding.inputField.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(s: Editable) {
                    // Exactly six characters trigger submission. Any other length only resets the
                    // submit view's border.
                    if (s.toString().length == 6) {
                        requireBinding.inputField.setBackgroundResource(R.drawable.background_rounded_edittext)
                        requireBinding.errorText.setBackgroundResource(R.drawable.border_blue_transparent)
                        requireBinding.errorText.callOnClick()
                    } else {
                        requireBinding.errorText.setBackgroundResource(R.drawable.border_grey)
                    }
                }
            })
            requireBinding.inputField.setOnEditorActionListener { view, i, keyEvent -> onEditorAction(view, i, keyEvent) }
            requireBinding.inputField.setOnClickListener(this)
            requireBinding.icon.setOnClickListener(this)
            requireBinding.errorText.setOnClickListener(this)
            requireBinding.errorText.setBackgroundResource(R.drawable.border_grey)

            // This dialog is passed in as the OtpFillListener, so received codes arrive in
            // onOtpReceived.
            val receiver = SMSReceiver(activity, this)
            receiver.startListening(6)
        } catch (e: Exception) {
            AppLogger.logException(e)
        }
        return requireBinding.root
    }
}
