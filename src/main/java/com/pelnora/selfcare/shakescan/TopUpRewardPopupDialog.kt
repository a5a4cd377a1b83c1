/*
 * Shows a popup built from a JSON string passed in the "Topup" argument, with a title, HTML promo
 * text and an action button. newInstance attaches the caller's bundle. onAttach captures the host
 * activity, and onCreateView styles the window before inflating. onViewCreated parses the
 * arguments and fills the views, and a click on the action text hands the JSON to DeeplinkHandler
 * and dismisses the popup.
 */
package com.pelnora.selfcare.shakescan

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.core.text.HtmlCompat
import com.pelnora.selfcare.Pelnora
import com.pelnora.selfcare.dialogfragments.BaseDialog
import com.pelnora.selfcare.utils.AppLogger
import com.pelnora.selfcare.utils.AppUtils
import app.core.DeeplinkHandler
import app.databinding.CardTextBinding
import org.json.JSONObject

class TopUpRewardPopupDialog : BaseDialog() ,View.OnClickListener {

    private var _binding: CardTextBinding? = null
    private lateinit var mActivity: Pelnora
    /**
     * Throws NullPointerException if read before onCreateView assigns _binding.
     */
    private val binding: CardTextBinding get() = _binding!!

    private var topUpJson : JSONObject? = null
    private  var requestId : Int = 0

    companion object {
        @JvmStatic
        fun newInstance(bundle: Bundle): TopUpRewardPopupDialog {
            val frag = TopUpRewardPopupDialog()
            frag.arguments = bundle
            return frag
        }
    }

    /**
     * Runs from onCreateView before inflation, since requestFeature must be called before the
     * window's content is set. Any exception is logged, not rethrown.
     */
    override fun applyWindowStyle() {
        try {
            dialog?.let {
                dialog!!.window?.apply {
                    requestFeature(Window.FEATURE_NO_TITLE)
                    setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                }
                // Outside taps and cancel are disabled, so closing relies on explicit dismiss
                // calls such as the one in onClick.
                dialog!!.setCanceledOnTouchOutside(false)
                dialog!!.setCancelable(false)
                // Swallow the back key so the popup cannot be dismissed with it
                dialog!!.setOnKeyListener { _, keyCode, _ ->
                    keyCode == KeyEvent.KEYCODE_BACK
                }
            }
        } catch (e: Exception) {
            AppLogger.logException(e)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // This throws ClassCastException if the host activity is not Pelnora.
        mActivity = context as Pelnora
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        AppUtils.toggleLanguage(mActivity)
        applyWindowStyle()

       _binding = CardTextBinding.inflate(inflater, container, false)
        return binding.root
    }

    @Override
    override fun onClick(view: View) {
        // actionText is the only view given this listener, in onViewCreated.
        if (view == binding.actionText) {
            // The JSON passed here already carries the requestId and fromScript entries added in
            // onViewCreated.
            DeeplinkHandler.getInstance(mActivity).onBannerClick(topUpJson,1)
            dismiss()
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume to make the window full width and as tall as its content.
        dialog?.window?.let {
            val layoutParams = it.attributes
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            it.attributes = layoutParams
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A missing argument becomes the text "null", which JSONObject rejects with a
        // JSONException that is thrown outside the try block.
        topUpJson = JSONObject("${arguments?.getString("Topup")}")
        // getInt gives 0 for a missing key, so !! throws only when arguments itself is null.
        requestId=arguments?.getInt("requestId")!!
        AppLogger.logInfo("TopUp Popup","TopUp Popup ReqID::$requestId")
        try{
            // optString does not throw for absent keys, so a missing field leaves its view blank.
            topUpJson?.apply {
                put("requestId",requestId)
                binding.titleText.text = optString("short_desc")
                binding.subtitleText.text = HtmlCompat.fromHtml(optString("promo_text"), HtmlCompat.FROM_HTML_MODE_LEGACY)
                binding.actionText.text = optString("btn_text")
                binding.actionText.setOnClickListener(this@TopUpRewardPopupDialog)
                put("fromScript",false)
            }
        }catch (e: Exception){
            e.printStackTrace()
        }

    }


}
