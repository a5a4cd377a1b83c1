/*
 * Collects a phone number and a PIN, checks them, and hands a JSONObject with mptMobile, mpin,
 * requestId and amount to the ActionListener set by setCallbacks, then closes. onViewCreated reads
 * requestId from the arguments and wires the contacts, submit and cancel taps. The contacts tap
 * asks for READ_CONTACTS through permissionLauncher; when it is granted, the host Pelnora's
 * activityLauncher opens a contact picker whose result fills the number field. Submit starts
 * disabled and is enabled once the PIN field holds exactly 4 characters. Callers must call
 * setSelectedOffer before a submit can build its payload.
 */
package com.pelnora.selfcare.dialogfragments.mpt

import ApiCallbacks.ActionListener
import android.Manifest
import android.app.Activity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import app.core.AppStringsManager
import app.core.ImageLoader
import app.databinding.FormBinding2
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.pelnora.selfcare.Pelnora
import com.pelnora.selfcare.R
import com.pelnora.selfcare.dialogfragments.BaseDialog
import com.pelnora.selfcare.utils.AppLogger
import com.pelnora.selfcare.utils.AppUtils
import org.json.JSONObject
import androidx.core.content.ContextCompat

class PaymentPanelMPitesanDialog : BaseDialog(), ActionListener {

    private lateinit var binding: FormBinding2
    /**
     * While this is null, submitPayment skips validation and only dismisses.
     */
    private var callbacks: ActionListener? = null
    /**
     * Set in onAttach. The companion handlers and validation use this Pelnora reference for
     * dialogs, launching and msisdn.
     */
    private var activity: Pelnora? = null
    /**
     * Read from the "requestId" argument (0 if absent) and echoed to callbacks both as onEvent's
     * id and inside the JSON.
     */
    private var requestId: Int = 0
    /**
     * Holds the last number normalized by validateForm; it starts empty.
     */
    private var mobile: String

    /**
     * Read when the payload's amount is built; if setSelectedOffer was never called, that read
     * throws.
     */
    private lateinit var selectedOffer: JSONObject




    /**
     * Registered in a property initializer, during construction, which the Activity Result API
     * requires to happen before the fragment is created.
     */
    private val permissionLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { result: Boolean ->
            onPermissionResult(
                this,
                result
            )
        }

    init {
        mobile = ""
    }

    companion object {
        @JvmStatic
        fun newInstance(bundle: Bundle?): PaymentPanelMPitesanDialog {
            val dialog = PaymentPanelMPitesanDialog()
            dialog.arguments = bundle   // Set the Bundle to the Fragment
            return dialog
        }

        private fun onPermissionResult(dialog: PaymentPanelMPitesanDialog, isGranted: Boolean) {
            if (isGranted) {
                val intent =
                    ImageLoader.getInstance().createContactPickIntent(dialog.activity)
                val mContext = dialog.activity
                // The picker is launched only when the intent, the host and its activityLauncher
                // are all non-null; otherwise nothing happens.
                if (intent != null && mContext != null && mContext.activityLauncher != null) mContext.activityLauncher!!.launch(
                    intent
                ) { result: Any? ->
                    onContactPicked(
                        dialog,
                        result as ActivityResult
                    )
                }
            } else {
                AppLogger.logInfo("GiftPartyDialog", "onActivityResult: PERMISSION DENIED")
            }
        }

        private fun onContactPicked(dialog: PaymentPanelMPitesanDialog, result: ActivityResult) {
            // A cancelled or failed pick leaves both fields unchanged.
            if (result.resultCode == Activity.RESULT_OK) {
                try {
                    ImageLoader.getInstance().fillPhoneField(
                        result.data,
                        dialog.binding.secondInputField,
                        dialog.activity,
                        false,
                        true
                    )
                    // Any PIN typed so far is cleared once a picked number is filled in.
                    dialog.binding.inputField.setText("")
                } catch (ex: Exception) {
                    AppLogger.logException(ex)
                }
            }
        }

        private fun onContactsClick(dialog: PaymentPanelMPitesanDialog, v: View) {
            dialog.requestContactsPermission()
        }

        private fun onSubmitClick(
            dialog: PaymentPanelMPitesanDialog,
            bundle: Bundle?,
            v: View
        ) {
            dialog.submitPayment(bundle, v)
        }

        private fun onCancelClick(dialog: PaymentPanelMPitesanDialog, v: View) {
            dialog.dismiss()
        }

        private fun onEditorAction(
            dialog: PaymentPanelMPitesanDialog,
            tv: TextView?,
            actionId: Int,
            event: KeyEvent?
        ): Boolean {
            // Either a hardware Enter or the keyboard's Done action runs validation. Its result is
            // ignored, because the user sees feedback only through the dialogs it opens.
            if (((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                || (actionId == EditorInfo.IME_ACTION_DONE)
            ) {
                dialog.validateForm()
            }
            // Returning false lets the editor's default action handling still run.
            return false
        }
    }

    /**
     * Returns true when submission must stop and false when the number is usable. An empty
     * normalized number, a number failing isFragmentListed, or a number equal to the user's own
     * msisdn (ignoring case) each return true, and the last two first show an information dialog.
     * Only on false does mobile keep the new value.
     */
    private fun validateForm(): Boolean {
        val normalizedMsisdn = AppUtils.normalizeMsisdnWithDialog(
            activity,
            binding.secondInputField.text.toString(),
            true,
            1
        )
        if (TextUtils.isEmpty(normalizedMsisdn)) {
            return true
        }
        if (!AppUtils.isFragmentListed(activity, normalizedMsisdn)) {
            if (activity != null) {
                activity!!.showMoaDialog(
                    -1,
                    R.drawable.light_blue_pie_chart_bg,
                    activity?.getString(R.string.information),
                    activity?.getString(R.string.this_feature_is_still_trackfalse_development),
                    1,
                    AppStringsManager.getInstance()
                        .getStringOrResource(getContext(), "okay", R.string.okay), "",
                    this, null, true
                )
            }
            return true
        }
        // The same typed text is normalized again, this time into mobile, which the own-number
        // check below compares.
        mobile = AppUtils.validateAndNormalizeMsisdn(
            activity,
            binding.secondInputField.text.toString(),
            true
        )
        if (TextUtils.isEmpty(mobile)) {
            return true
        }
        if (mobile.equals(
                AppUtils.validateAndNormalizeMsisdn(activity, activity?.msisdn, false),
                true
            )
        ) {
            if (activity != null) {
                activity!!.showMoaDialog(
                    -1,
                    R.drawable.light_blue_pie_chart_bg,
                    activity?.getString(R.string.information),
                    activity?.getString(R.string.please_enter_another_number_different_from_this),
                    1,
                    AppStringsManager.getInstance()
                        .getStringOrResource(getContext(), "okay", R.string.okay),
                    "",
                    this,
                    null,
                    true
                )
            }
            return true
        }
        return false
    }

    /**
     * Changes the enabled state and the background together; if the fragment is detached,
     * requireActivity throws and the error is only logged.
     */
    private fun setSubmitEnabled(enabled: Boolean) {
        try {

            if (enabled) {
                binding.actionLabel.setEnabled(true)
                binding.actionLabel.setBackground(
                    ContextCompat.getDrawable(
                        requireActivity(),
                        R.drawable.yesterday_rounded_corners_gradient_bg
                    )
                )
            } else {
                binding.actionLabel.setEnabled(false)
                binding.actionLabel.setBackground(
                    ContextCompat.getDrawable(
                        requireActivity(),
                        R.drawable.default_rounded_corners_gradient_bg
                    )
                )
            }
        } catch (ex: Exception) {
            AppLogger.logException(ex)
        }
    }

    // Not used by this dialog.
    override fun onEvent(requestId: Int, result: Any?) {
    }

    // Not used by this dialog.
    override fun onStatusEvent(requestId: Int, error: Any?) {
    }


    fun setCallbacks(aCallbacks: ActionListener) {
        this.callbacks = aCallbacks
    }

    fun setSelectedOffer(aObj: JSONObject) {
        this.selectedOffer = aObj
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws if the host is not Pelnora; the dialog only works inside that activity.
        this.activity = context as Pelnora
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Window styling runs before the layout is inflated.
        applyWindowStyle()
        binding = FormBinding2.inflate(inflater, container, false)
        binding.setListener(this)
        return binding.getRoot()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        try {
            val bundle = arguments
            // With no arguments this throws, the catch below logs it, and none of the listeners
            // are attached.
            requestId = bundle!!.getInt("requestId")
            val dialog = this
            binding.rightIcon.setOnClickListener { v -> onContactsClick(dialog, v) }
            binding.actionLabel.setOnClickListener { v -> onSubmitClick(dialog, bundle, v) }
            binding.leftIcon.setOnClickListener { v -> onCancelClick(dialog, v) }

            // Submit stays disabled until the PIN watcher enables it.
            setSubmitEnabled(false)
            binding.secondInputField.setOnEditorActionListener { v, actionId, event ->
                onEditorAction(
                    dialog,
                    v,
                    actionId,
                    event
                )
            }
            binding.inputField.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                }

                override fun afterTextChanged(s: Editable?) {
                    try {
                        // Enabling happens only at exactly 4 characters, and nothing disables it
                        // again. For example, typing "1234" enables submit, and deleting back to
                        // "123" leaves it enabled, but submitPayment then rejects the short PIN.
                        if (s.toString().length == 4) {
                            setSubmitEnabled(true)
                        }
                    } catch (ex: Exception) {
                        AppLogger.logException(ex)
                    }
                }
            })
        } catch (ex: Exception) {
            AppLogger.logException(ex)
        }
    }

    // Nothing is saved; super is not called.
    override fun onSaveInstanceState(outState: Bundle) {
    }

    private fun submitPayment(bundle: Bundle?, v: View) {
        if (callbacks != null) {
            // A true result leaves the dialog open so the user can correct the number.
            if (validateForm()) {
                return
            }
            val normalizedMsisdn = AppUtils.validateAndNormalizeMsisdn(
                activity,
                binding.secondInputField.text.toString(),
                true
            )
            if (TextUtils.isEmpty(normalizedMsisdn)) {
                return
            }
            val pin =
                binding.inputField.text.toString().replace(" ", "")
            if (TextUtils.isEmpty(pin)) {
                if (activity != null) {
                    activity!!.showTitledMessage(
                        getString(R.string.error),
                        AppStringsManager.getInstance()
                            .getStringOrResource(getContext(), "pemp", R.string.pemp)
                    )
                }
                return
            }
            // Only a minimum is checked, so PINs longer than 4 characters pass.
            if (pin.length < 4) {
                if (activity != null) {
                    activity!!.showTitledMessage(
                        getString(R.string.error),
                        AppStringsManager.getInstance()
                            .getStringOrResource(getContext(), "pevmp", R.string.pevmp)
                    )
                }
                return
            }

            val data = JSONObject()

            data.put(
                "mptMobile",
                AppUtils.normalizeMsisdnWithDialog(activity, normalizedMsisdn, true, 1)
            )
            data.put("mpin", pin)

            data.put("requestId", requestId)

            // optString gives an empty string if the offer has no "amount" key.
            data.put("amount", selectedOffer.optString("amount"))

            callbacks!!.onEvent(requestId, data)
        }
        // Reached after a successful callback, or straight away when no callbacks are set; every
        // earlier return keeps the dialog open.
        dismiss()
    }

    private fun requestContactsPermission() {
        permissionLauncher.launch(Manifest.permission.READ_CONTACTS)
    }


}
