/*
 * Two-button confirmation popup built from a bundle whose "cancelObj" entry holds JSON text with a
 * title, a description and the two button labels. onAttach keeps the Pelnora host, onCreateView
 * switches the language, styles the window and inflates the layout, and onViewCreated parses the
 * JSON and wires the buttons. A tap on the yes button sends onEvent and a tap on the no button
 * sends onStatusEvent, each with request code 605 and the parsed object, and then dismisses;
 * setCallback must have run before either tap.
 */
package com.pelnora.selfcare.dialogfragments

import ApiCallbacks.ActionListener
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import app.databinding.RelativeTextBinding2
import com.pelnora.selfcare.Pelnora
import com.pelnora.selfcare.utils.AppLogger
import com.pelnora.selfcare.utils.AppUtils
import org.json.JSONObject

class PaymentPanelCancelPopupDialog : BaseDialog(), View.OnClickListener {
    private var binding: RelativeTextBinding2? = null
    /**
     * Throws NullPointerException if used before onCreateView has inflated the binding.
     */
    private fun requireBinding(): RelativeTextBinding2 = binding!!

    private lateinit var mcallback: ActionListener
    private lateinit var mActivity: Pelnora
    private lateinit var cancelObject: JSONObject
    private var orderId = ""

    /**
     * Sent as the first argument of both callback events.
     */
    private val requestCode = 605
    fun setCallback(callback: ActionListener) {
        this.mcallback = callback
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mActivity = context as Pelnora
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        AppUtils.toggleLanguage(mActivity)
        // Styled before inflating, while the dialog's content is not yet set, so requestFeature
        // can still succeed.
        this.applyWindowStyle()
        binding = RelativeTextBinding2.inflate(inflater, container, false)
        return requireBinding().root
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The "cancelObj" entry must hold valid JSON object text.
        cancelObject = JSONObject(arguments?.getString("cancelObj"))
        // A missing orderId becomes the text "null", because toString is called on the null
        // result.
        orderId = arguments?.getString("orderId").toString()
        // An empty object leaves the texts unset and attaches no click listener.
        if (cancelObject.length() > 0) {
            // getString throws JSONException for a missing key, so all four keys are needed once
            // the object is non-empty.
            requireBinding().actionText.text = cancelObject.getString("title")
            requireBinding().subtitleText.text = cancelObject.getString("desc")
            requireBinding().detailText.text = cancelObject.getString("yes_btn_text")
            requireBinding().titleText.text = cancelObject.getString("no_btn_text")
            requireBinding().detailText.setOnClickListener(this)
            requireBinding().titleText.setOnClickListener(this)
        }
    }


    override fun onResume() {
        super.onResume()
        if (null != dialog && null != dialog!!.window) {
            dialog!!.window!!.attributes.width = WindowManager.LayoutParams.MATCH_PARENT
            dialog!!.window!!.attributes.height = WindowManager.LayoutParams.WRAP_CONTENT
            // Assigning the edited attributes back makes the window apply the new size.
            dialog!!.window!!.attributes = dialog!!.window!!.attributes
        }
    }

    override fun applyWindowStyle() {
        try {
            if (dialog != null) {
                val dialogWindow = dialog!!.window
                if (dialogWindow != null) {
                    dialogWindow.requestFeature(Window.FEATURE_NO_TITLE)
                    dialogWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                }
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

    // Consumes the back key so the dialog cannot be dismissed with it
    private fun isBackKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> return true
            else -> {}
        }
        return false
    }

    companion object Factory {
        @JvmStatic
        fun newInstance(bundle: Bundle): PaymentPanelCancelPopupDialog {
            return PaymentPanelCancelPopupDialog().apply {
                arguments = bundle
            }
        }
    }

    override fun onClick(view: View) {
        // detailText carries the yes label and titleText the no label, so this comparison picks
        // the event by button.
        if (view == requireBinding().detailText) {
            mcallback.onEvent(requestCode, cancelObject)
            dismiss()
        } else if (view == requireBinding().titleText) {
            mcallback.onStatusEvent(requestCode, cancelObject)
            dismiss()
        }
    }
}
