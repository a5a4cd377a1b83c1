/*
 * Shows a non-cancellable popup that fills the edit-card layout from a JSON string in the
 * "popupData" argument and lets the user submit a referral code. On submit, an empty code goes
 * straight to the host activity's shake reward, and a non-empty one is sent to
 * WelcomeRewardViewModel for validation. The view model's result LiveData either opens the reward
 * or shows a PopupDialog alert, and its error LiveData leads to a no-network dialog or a snackbar.
 * Every step reaches the host through mActivity, which is set in onAttach.
 */
package com.pelnora.selfcare.shakescan

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.viewModels
import app.core.AnalyticsEvents
import app.databinding.EditCardBinding
import com.pelnora.selfcare.Pelnora
import com.pelnora.selfcare.R
import com.pelnora.selfcare.controls.CustomEditText
import com.pelnora.selfcare.dialogfragments.BaseDialog
import com.pelnora.selfcare.dialogfragments.NoNetworkDialog
import com.pelnora.selfcare.shakescan.model.RefCodeObject
import com.pelnora.selfcare.shakescan.viewmodel.WelcomeRewardViewModel
import com.pelnora.selfcare.switchpacks.PopupDialog
import com.pelnora.selfcare.utils.AppLogger
import com.pelnora.selfcare.utils.AppUtils
import org.json.JSONObject
import u4.PopupCallback
import v4.ApiError

class WelcomeBonusPopupDialog : BaseDialog(), View.OnClickListener {
    /**
     * Assigned in onCreateView; getBinding throws a NullPointerException if called before then.
     */
    private var binding: EditCardBinding? = null
    private val viewModel: WelcomeRewardViewModel by viewModels()
    /**
     * Comes from the argument JSON or the typed text. An empty field on a later submit keeps the
     * earlier non-empty code, because onClick only overwrites it with non-empty input.
     */
    private var refCode = ""
    /**
     * Passed as the alert popup's request id; the callbacks here ignore it.
     */
    private val requestId = 1

    /**
     * Taken from the JSON "id" key and handed to showShakeReward on both the empty-code and the
     * success path.
     */
    private var promoId = ""
    private lateinit var mActivity: Pelnora

    private fun getBinding(): EditCardBinding {
        return binding!!
    }

    private fun observeViewModel() {
        // The request goes out before the observers are attached, so a result is delivered either
        // on observe or when it arrives.
        viewModel.requestRefCodeValidation(mActivity, refCode)

        // Removing the earlier observers first keeps repeated submits from stacking handlers that
        // would each show the reward or dismiss.
        viewModel.getRefCodeLiveData().removeObservers(viewLifecycleOwner)
        viewModel.getErrorLiveData().removeObservers(viewLifecycleOwner)

        viewModel.getRefCodeLiveData().observe(viewLifecycleOwner) { result: RefCodeObject ->
            this.handleRefCodeResult(
                result
            )
        }

        viewModel.getErrorLiveData()
            .observe(viewLifecycleOwner) { error: ApiError ->
                this.handleResponse(
                    error
                )
            }
    }

    private fun handleRefCodeResult(refCodeObject: RefCodeObject) {
        val status: String? = refCodeObject.status
        // Only "0" and "-1" are handled; any other status, including null, leaves the dialog open
        // with no feedback.
        if (status == "0") {
            mActivity.showShakeReward(promoId, refCodeObject.reward)
            dismiss()
        } else if (status == "-1") {
            dismiss()
            // The alert is shown through parentFragmentManager, so it does not depend on this
            // dialog, which has just been dismissed.
            showPopup(
                R.layout.custom_alert_layout, R.drawable.info,
                getString(R.string.alert_title),
                refCodeObject.message,
                requestId,
                getString(com.pelnora.selfcare.R.string.ok),
                "",
                null
            )
        }
    }

    private fun handleResponse(error: ApiError) {
        // -2000 is handled as a lost connection, and the no-network dialog is opened only if one
        // is not already visible. Errors whose code is neither this nor the view model's request
        // id show nothing, yet the dialog is still dismissed below.
        if (error.code == -2000) {
            if (!NoNetworkDialog.visible) {
                mActivity.showNoNetworkDialog()
            }
        } else if (error.code == viewModel.getRefCodeRequestId()) {
            mActivity.showSnackbar(error.message)
        }
        dismiss()
    }

    private fun showPopup(
        layoutId: Int,
        drawableId: Int,
        title: String?,
        message: String?,
        requestID: Int,
        positiveBut: String?,
        negativeBut: String?,
        obj: Any?
    ) {
        try {
            val bundle = Bundle()
            bundle.putInt("drawableId", drawableId)
            bundle.putString("title", title)
            bundle.putString(
                "message",
                if (TextUtils.isEmpty(message)) "" else message
            )
            bundle.putInt("requestId", requestID)
            bundle.putString("positiveBut", positiveBut)
            bundle.putString("negativeBut", negativeBut)
            bundle.putBoolean("showClose", false)
            val instance = PopupDialog.newInstance(bundle)
            instance.setCallbacks(object : PopupCallback {
                // Pressing OK on the alert asks the host activity for GPS permission.
                override fun onOk(requestId: Int, data: Any?) {
                    dismiss()
                    mActivity.requestGpsPermission()
                }

                override fun onCancel(requestId: Int, data: Any?) {
                }
            })
            instance.setLayoutId(layoutId)
            if (obj != null) {
                instance.setPayload(obj)
            }
            instance.show(parentFragmentManager, "dialog")
        } catch (th: Exception) {
            AppLogger.logThrowable(th)
        }
    }

    /**
     * Called from onCreateView before inflation, because Android requires requestFeature to run
     * before the window's content is set.
     */
    override fun applyWindowStyle() {
        try {
            val dialog = getDialog()
            if (dialog != null) {
                val window = dialog.window
                window?.requestFeature(Window.FEATURE_NO_TITLE);
                window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT));
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.setOnKeyListener(DialogInterface.OnKeyListener { dialog: DialogInterface?, keyCode: Int, event: KeyEvent? ->
                    isBackKey(
                        dialog,
                        keyCode,
                        event
                    )
                })
            }
        } catch (e: Exception) {
            AppLogger.logException(e)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must be an Pelnora activity; any other context throws ClassCastException here.
        this.mActivity = context as Pelnora
    }

    override fun onClick(view: View) {
        if (view == getBinding().footerText) {
            val value: String = getBinding().inputField.getText().toString()
            // Example: an empty field and no "refcode" in the JSON leave refCode as "", so the
            // empty-code branch below runs.
            if (value.length > 0) {
                refCode = value
            }
            // Analytics is sent before validation, even when the code is empty.
            AnalyticsEvents.getInstance().sendActionCode(mActivity, refCode,
                "welcome bonus popup submission"
            )

            if (TextUtils.isEmpty(refCode)) {
                mActivity.showShakeReward(promoId, refCode)
                dismiss()
            } else {
                // Each submit sends a fresh validation request and replaces the observers on the
                // view lifecycle owner, so only one observer per result reacts to later results.
                observeViewModel()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        AppUtils.toggleLanguage(mActivity)
        applyWindowStyle()
        binding = EditCardBinding.inflate(inflater, container, false)
        return getBinding().getRoot()
    }

    override fun onResume() {
        super.onResume()
        val dialog = getDialog()
        if (dialog != null) {
            val window = dialog.window
            if (window != null) {
                val layoutParams = window.getAttributes()
                // The width is set in onResume, once the dialog window exists, so the popup spans
                // the screen and its height wraps the content.
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                window.setAttributes(layoutParams)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        AnalyticsEvents.getInstance().sendWelcomeBonusPopup(mActivity)

        // A missing argument becomes the text "null", so setup is skipped and no click listener is
        // attached, which makes the footer do nothing. optString below returns "" for any absent
        // key.
        val data = getArguments()?.getString("popupData").toString()
        if (!data.equals("null", true)) {
            val obj = JSONObject(data)

            refCode = obj.optString("refcode")

            // A prefilled code is shown read-only, so the user can only submit it as given.
            if (!TextUtils.isEmpty(refCode)) {
                val editText: CustomEditText = getBinding().inputField
                editText.setText(refCode)
                editText.setEnabled(false)
            } else {
                getBinding().inputField.setEnabled(true)
                getBinding().inputField.isFocusable = true
            }
            getBinding().titleText.setText(obj.optString("name"))
            getBinding().labelText.setText(obj.optString("desc"))
            getBinding().valueText.setText(obj.optString("refcode_prompt"))
            getBinding().footerText.setText(obj.optString("btn_text"))

            promoId = obj.optString("id")

            getBinding().footerText.setOnClickListener(this)
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(bundle: Bundle): WelcomeBonusPopupDialog {
            // The bundle is expected to carry the "popupData" JSON string that onViewCreated
            // reads.
            val dialog = WelcomeBonusPopupDialog()
            dialog.setArguments(bundle)
            return dialog
        }

        // Consumes the back key so the dialog cannot be closed with it
        private fun isBackKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
            // Returns true for both the down and up back-key events; every other key is left to
            // the dialog's default handling.
            return keyCode == KeyEvent.KEYCODE_BACK
        }
    }
}
