/*
 * Non-cancellable, centered popup that shows an icon, a caption, a description and a button text
 * read from a JSON payload, and opens the payload's link when its button is tapped. newInstance
 * returns an instance with an empty payload, so setPayload has to run before the view is created
 * for any content to appear. onCreateView styles the window, fills the views and routes the two
 * taps to the companion's confirm and close handlers. onResume stretches the window to full width
 * each time the dialog resumes.
 */
package com.pelnora.selfcare.dialogfragments

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import app.databinding.IconTextBaseBinding
import com.pelnora.selfcare.Pelnora
import com.pelnora.selfcare.R
import com.pelnora.selfcare.utils.AppLogger
import com.pelnora.selfcare.utils.ImageLoader
import app.core.DeeplinkHandler
import org.json.JSONObject

class NonOLoginLuckyBoxDialog : BaseDialog() {
    private lateinit var binding: IconTextBaseBinding
    private var activity: Pelnora? = null
    /**
     * Starts as an empty object so the length check in onCreateView works even if setPayload is
     * never called.
     */
    private var payload: JSONObject = JSONObject()

    companion object Factory {
        @JvmStatic
        fun newInstance(
        ): NonOLoginLuckyBoxDialog {
            return NonOLoginLuckyBoxDialog().apply {
            }
        }

        private fun onConfirmClick(dialog: NonOLoginLuckyBoxDialog, view: View?) {
            try {
                // optString yields "" for a missing key; the literal text "null" is rejected too,
                // so only a non-empty url reaches the deeplink handler.
                if (!TextUtils.isEmpty(dialog.payload.optString("url")) && "null" != dialog.payload.optString(
                        "url"
                    )
                ) DeeplinkHandler.getInstance(dialog.activity).handleBannerClick(
                    dialog.payload, 1, false
                )
                // Runs whether or not a link was opened; if the handler throws, this call is
                // skipped and the error is only logged.
                dialog.dismiss()
            } catch (e: Exception) {
                AppLogger.logException(e)
            }
        }

        private fun onCloseClick(dialog: NonOLoginLuckyBoxDialog, view: View?) {
            try {
                dialog.dismiss()
            } catch (e: Exception) {
                AppLogger.logException(e)
            }
        }

        // Consumes the back key so the dialog cannot be dismissed with it
        private fun isBackKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
            when (keyCode) {
                KeyEvent.KEYCODE_BACK -> return true
                else -> {}
            }
            return false
        }
    }

    /**
     * Throws ClassCastException for anything but a JSONObject; the payload is read only in
     * onCreateView, so later calls do not change a dialog already shown.
     */
    fun setPayload(aObject: Any) {
        this.payload = aObject as JSONObject
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must be Pelnora, otherwise attaching throws.
        activity = context as Pelnora
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        binding = IconTextBaseBinding.inflate(inflater, container, false)
        try {
            // Called here because requestFeature only succeeds before the dialog's content is set,
            // which the fragment does after this method returns.
            this.applyWindowStyle()

            // Views are filled only when the payload has at least one key; otherwise the layout
            // keeps its own texts and icon.
            if (!"null".equals(payload) && payload.length() > 0) {
                ImageLoader.loadImageWithError(
                    activity,
                    payload.optString("icon"), binding.rightIcon, R.drawable.ic_luckybox_box
                )
                binding.captionText.text = payload.optString("title")
                binding.subtitleText.text = payload.optString("txn_desc")
                binding.valueText.text = payload.optString("btn_txt")
            }
            binding.valueText.setOnClickListener { view: View? ->
                onConfirmClick(
                    this, view
                )
            }
            binding.leftIcon.setOnClickListener { view: View? ->
                onCloseClick(
                    this, view
                )
            }
        } catch (e: Exception) {
            // Any failure while filling or wiring is logged and the root is still returned,
            // possibly with some views unset or without listeners.
            AppLogger.logException(e)
        }
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // The size is set here, not in applyWindowStyle, so it is applied again on every resume
        // once the window exists.
        if (null != dialog && null != dialog!!.window) {
            val params = dialog!!.window!!.attributes
            params.width = WindowManager.LayoutParams.MATCH_PARENT
            params.height = WindowManager.LayoutParams.WRAP_CONTENT
            params.gravity = Gravity.CENTER
            dialog!!.window!!.attributes = params
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun applyWindowStyle() {
        try {
            if (dialog != null) {
                val dialogWindow = dialog!!.window
                if (dialogWindow != null) {
                    dialogWindow.requestFeature(Window.FEATURE_NO_TITLE)
                    dialogWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    dialogWindow.attributes.windowAnimations = R.style.DialogFadeInOut
                }
                // With touch-outside and cancel disabled and the back key consumed below, the two
                // buttons' dismiss calls are the only ways shown here to close it.
                dialog!!.setCanceledOnTouchOutside(false)
                dialog!!.setCancelable(false)
                dialog!!.setOnKeyListener { dialog: DialogInterface, keyCode: Int, event: KeyEvent ->
                    isBackKey(
                        dialog, keyCode, event
                    )
                }
            }
        } catch (e: Exception) {
            AppLogger.logException(e)
        }
    }
}
