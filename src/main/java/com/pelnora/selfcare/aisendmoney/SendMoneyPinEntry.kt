/*
 * Collects a four-digit PIN through an on-screen keypad to confirm a money transfer. On view
 * creation it reads amount, recipient and name from the arguments, sets the title, and asks
 * WalletViewModel to start the transfer. The sendMoneyResult observer stores the returned transid
 * and shows the service fee and total. A full PIN, from the check key or the pin field's own
 * listener, triggers confirmTransfer, guarded by confirmPending and a non-empty transactionId. The
 * confirm result opens the receipt screen or an error dialog, and closing either error dialog
 * sends a back key to the activity.
 */
package com.pelnora.selfcare.aisendmoney

import app.adapters.KeypadAdapter
import android.annotation.SuppressLint
import android.os.Bundle
import android.text.InputType
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import ApiCallbacks.ActionListener
import com.pelnora.selfcare.R
import com.alimuzaffar.lib.pin.PinEntryEditText
import com.pelnora.selfcare.rfgaemtns.Parent
import com.pelnora.selfcare.utils.AppLogger
import com.pelnora.selfcare.utils.AppUtils
import app.core.AnalyticsEvents
import app.core.AppStringsManager
import app.core.DeeplinkHandler
import app.databinding.PinEntryBinding3
import org.json.JSONObject
import v4.ApiError
import app.wallet.WalletViewModel
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Locale

@SuppressLint("UnsafeOptInUsageError")
class SendMoneyPinEntry : Parent(), View.OnClickListener, ActionListener {

    companion object {
        /**
         * The bundle is read later for amount, msisdn, name and isreguser, all as strings.
         */
        fun newInstance(bundle: Bundle): SendMoneyPinEntry {
            val f = SendMoneyPinEntry()
            f.arguments = bundle
            return f
        }

        // Request ids of the error dialogs; closing either dialog leaves the screen
        private const val CONFIG_REQUEST_CODE = 1001
        private const val RECEIPT_REQUEST_CODE = 1002
    }

    private var _binding: PinEntryBinding3? = null
    /**
     * Valid only between onCreateView and onDestroyView; any access outside that window throws a
     * NullPointerException.
     */
    private val binding get() = _binding!!
    /**
     * Set in initPinField; setupPinInput and every keypad handler use it, so initPinField must run
     * first.
     */
    private lateinit var pinEntryEditText: PinEntryEditText

    private val viewModel: WalletViewModel by viewModels()

    /**
     * Empty until a successful send-money response supplies transid; confirmation is refused while
     * it is empty, so a PIN finished early does nothing.
     */
    private var transactionId = ""
    /**
     * True from the confirmTransfer call until a confirm result or error arrives, blocking a
     * second submission from either the keypad or the pin listener.
     */
    private var confirmPending = false
    /**
     * Kept as text; applyServiceCharge strips its commas in place before parsing.
     */
    private var amount = "0"
    private val pinLength = 4

    private fun initPinField() {
        pinEntryEditText = binding.pinInput
    }

    private fun observeViewModel() {
        viewModel.sendMoneyResult.observe(viewLifecycleOwner) { handleConfigResponse(it) }
        viewModel.confirmResult.observe(viewLifecycleOwner) { handleReceiptResponse(it) }
        viewModel.errorResult.observe(viewLifecycleOwner) { handleTransactionResult(it) }
    }

    /**
     * A blank or missing servicecharge counts as zero. transid is stored only on a success status;
     * otherwise status_desc is shown in a dialog whose closing leaves the screen.
     */
    private fun handleConfigResponse(response: JSONObject?) {
        AppLogger.logInfo("observeViewModel", "observeViewModel configResponse::$response")
        response?.let {
            if (AppUtils.isStatusSuccess(it)) {
                val serviceCharge = it.optString("servicecharge")
                if (!TextUtils.isEmpty(serviceCharge)) {
                    applyServiceCharge(serviceCharge)
                } else {
                    applyServiceCharge("0")
                }
                transactionId = it.optString("transid")
            } else {
                showErrorDialog(it, CONFIG_REQUEST_CODE)
            }
        }
    }

    /**
     * Any non-empty data array counts as success and the whole response goes to the receipt
     * screen; a missing or empty array shows status_desc instead. confirmPending is cleared first
     * on either outcome.
     */
    private fun handleReceiptResponse(response: JSONObject?) {
        confirmPending = false
        response?.let {
            val array = it.optJSONArray("data")
            if (array != null && array.length() > 0) {
                val bundle = Bundle()
                bundle.putString("msisdn", arguments?.getString("msisdn"))
                bundle.putString("receiver_type", arguments?.getString("isreguser"))
                mActivity.openFragment(SendMoneyTransactionReceipt.create(it), SendMoneyTransactionReceipt::class.java.name)
            } else {
                showErrorDialog(it, RECEIPT_REQUEST_CODE)
            }
        }
    }

    /**
     * Also clears confirmPending. Code -1000 shows a generic message and resets the activity's
     * screen, logging any exception; -2000 shows the connectivity message; any other code shows
     * the error's own message in a dialog.
     */
    private fun handleTransactionResult(error: ApiError) {
        confirmPending = false
        when (error.code) {
            -1000 -> {
                try {
                    mActivity.showSnackbarResource(R.string.lbl_soemthng_wrong)
                    mActivity.initScreen()
                } catch (e: Exception) {
                    AppLogger.logException(e)
                }
            }
            -2000 -> mActivity.showSnackbarResource(R.string.no_internet_checks)
            else -> mActivity.showNewMessageDialog(getString(R.string.alert_information), error.message)
        }
    }

    /**
     * Rewrites the whole text minus its last character, moves the cursor to the end and clears the
     * field's error state; an empty field is left alone.
     */
    private fun deleteLastDigit() {
        val text = pinEntryEditText.text?.toString().orEmpty()
        if (text.isNotEmpty()) {
            val newText = text.substring(0, text.length - 1)
            pinEntryEditText.setText(newText)
            pinEntryEditText.setSelection(pinEntryEditText.text?.length ?: 0)
            pinEntryEditText.setError(false)
        }
    }

    /**
     * A short PIN shows an error snackbar; a full PIN still does nothing while transactionId is
     * empty or a confirmation is pending.
     */
    private fun submitPin() {
        val pin = pinEntryEditText.text.toString()
        if (pin.length == pinLength) {
            if (!TextUtils.isEmpty(transactionId) && !confirmPending) {
                confirmPending = true
                viewModel.confirmTransfer(mActivity, pin, transactionId)
            }
        } else {
            showError(getString(R.string.lbl_oops_uh))
        }
    }

    /**
     * Goes through the deeplink handler with a fixed url payload rather than opening a screen
     * directly.
     */
    private fun requestMpinReset() {
        val param = JSONObject()
        param.put("url", "ALL##REDIRECT##MPT##RESETMPIN")
        DeeplinkHandler.getInstance(mActivity).handleBannerClick(param, 1, false)
    }

    /**
     * Ignores digits once pinLength is reached; otherwise appends, moves the cursor to the end and
     * redraws the field.
     */
    private fun appendDigit(number: String) {
        val text = pinEntryEditText.text?.toString().orEmpty()
        if (text.length < pinLength) {
            pinEntryEditText.setText(text + number)
            pinEntryEditText.setSelection(pinEntryEditText.text?.length ?: 0)
            pinEntryEditText.requestFocus()
            pinEntryEditText.invalidate()
        }
    }

    // The keypad's arrow key deletes a digit and its check mark key submits the pin
    private fun handleKeypadKey(key: String) {
        when (key) {
            "←" -> deleteLastDigit()
            "✓" -> submitPin()
            else -> appendDigit(key)
        }
    }

    /**
     * A missing amount or isreguser argument becomes the text null through toString. An isreguser
     * of N, in any case, puts a fixed label in the title instead of the name. The send-money
     * request starts here, so the fee and transid arrive later through sendMoneyResult.
     */
    private fun populateFromArguments() {
        amount = arguments?.getString("amount").toString()
        val msisdn = arguments?.getString("msisdn")
        val name = arguments?.getString("name")
        val isRegUser = arguments?.getString("isreguser").toString()

        val titleHtml = if ("N".equals(isRegUser, true)) {
            getString(R.string.text_send_money_title, getString(R.string.flow_text_non_pelnora), msisdn)
        } else {
            getString(R.string.text_send_money_title, name, msisdn)
        }
        binding.titleText.setText(titleHtml)

        val toolbar = binding.toolbar
        toolbar.label.visibility = View.GONE
        toolbar.icon.setOnClickListener(this)

        viewModel.sendMoney(mActivity, amount, msisdn, name, isRegUser)
    }

    private fun applyServiceCharge(serviceCharge: String) {
        amount = Regex("[,]").replace(amount, "")
        val amountValue = amount.toDouble()
        val chargeValue = serviceCharge.toDouble()
        val total = amountValue + chargeValue

        val symbols = Locale.ENGLISH
        val suffixFormatter = NumberFormat.getNumberInstance(symbols) as DecimalFormat
        suffixFormatter.applyPattern("###0.00")

        val totalDecimal = suffixFormatter.format(total)
        val viewFormatter = NumberFormat.getNumberInstance(symbols)
        // Reparsing the two-decimal text makes the grouped display use the rounded value; this
        // default format drops trailing zeros.
        val totalAmt = viewFormatter.format(totalDecimal.toDouble())

        val serviceChargeFin = suffixFormatter.format(chargeValue)

        binding.subtitleText.setText(getString(R.string.text_service_fee, serviceChargeFin))
        binding.hintText.setText(getString(R.string.enter_pin_label, totalAmt))
    }

    private fun setupPinInput() {
        // Masked numeric input capped at pinLength; the error text doubles as the reset-PIN link.
        pinEntryEditText.setMaxLength(pinLength)
        pinEntryEditText.setAnimateText(true)
        pinEntryEditText.setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD)
        pinEntryEditText.setMask("●")
        pinEntryEditText.setOnPinEnteredListener { onPinEntered(it) }
        binding.errorText.setOnClickListener { onResetClick(it) }
    }

    /**
     * Same guards as submitPin, but nothing is shown when they fail.
     */
    private fun onPinEntered(sequence: CharSequence) {
        if (sequence.length == pinLength && !TextUtils.isEmpty(transactionId) && !confirmPending) {
            confirmPending = true
            viewModel.confirmTransfer(mActivity, sequence.toString(), transactionId)
        }
    }

    private fun onResetClick(view: View) {
        requestMpinReset()
    }

    private fun showError(message: String) {
        mActivity.showSnackbar(message)
    }

    private fun showErrorDialog(response: JSONObject, reqId: Int) {
        mActivity.showMoaDialog(
            R.layout.dialog_with_title_msg, -4, getString(R.string.alert_information),
            response.optString("status_desc"), reqId,
            AppStringsManager.getInstance().getStringOrResource(mActivity, "ok_txt", R.string.dialog_ok),
            "", this, null, true
        )
    }

    /**
     * Both dialog ids leave the screen by simulating the back key; other ids are ignored.
     * onStatusEvent behaves the same way.
     */
    override fun onEvent(requestId: Int, data: Any?) {
        when (requestId) {
            RECEIPT_REQUEST_CODE, CONFIG_REQUEST_CODE -> mActivity.onKeyDown(KeyEvent.KEYCODE_BACK, null)
            else -> {}
        }
    }

    override fun onStatusEvent(requestId: Int, data: Any?) {
        when (requestId) {
            RECEIPT_REQUEST_CODE, CONFIG_REQUEST_CODE -> mActivity.onKeyDown(KeyEvent.KEYCODE_BACK, null)
            else -> {}
        }
    }

    override fun onClick(v: View?) {
        val id = v?.id ?: return
        when (id) {
            R.id.icon_6 -> mActivity.onKeyDown(KeyEvent.KEYCODE_BACK, null)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        AppUtils.toggleLanguage(mActivity)
        _binding = PinEntryBinding3.inflate(inflater, container, false)
        return binding.getRoot()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Released so the fragment keeps no views after they are destroyed.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mActivity.onConnectionChecked(false)
        mActivity.onLocaleChecked(false)
        // The system keyboard is suppressed; digits come only from the keypad grid.
        binding.pinInput.showSoftInputOnFocus = false
        // populateFromArguments needs binding, so it must follow inflation; initPinField must come
        // before setupPinInput and before any keypad tap.
        populateFromArguments()
        initPinField()
        setupPinInput()
        observeViewModel()

        // Twelve keys at three per row form a four-row pad, with delete and submit on either side
        // of zero.
        val keyList = listOf("1","2","3","4","5","6","7","8","9","←", "0","✓")
        val keypadAdapter = KeypadAdapter(mActivity, keyList) { key -> handleKeypadKey(key) }
        binding.numbersList.layoutManager = GridLayoutManager(mActivity, 3)
        binding.numbersList.adapter = keypadAdapter

        AnalyticsEvents.getInstance().sendPageview(mActivity, "send money mpin input")
    }
}
